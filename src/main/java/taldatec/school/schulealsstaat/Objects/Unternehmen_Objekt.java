package taldatec.school.schulealsstaat.Objects;

/**
 * Class for a company of the list unternehmen_alles
 */
public class Unternehmen_Objekt {

    /**
     * Declaring properties
     */
    private String name;
    private String inhaber;
    private String beschreibung;
    private String klasse;

    /**
     * Constructor for this class
     * @param name name of the company
     * @param inhaber owner of the company
     * @param beschreibung what the company does
     * @param klasse class of the owner, in parentheses
     */
    public Unternehmen_Objekt(String name, String inhaber, String beschreibung, String klasse) {
        this.name = name;
        this.inhaber = inhaber;
        this.beschreibung = beschreibung;
        this.klasse = klasse;
    }

    //Getter
    public String getName() {
        return name;
    }

    public String getInhaber() {
        return inhaber;
    }

    public String getBeschreibung() {
        return beschreibung;
    }

    public String getKlasse() {
        return klasse;
    }
}
