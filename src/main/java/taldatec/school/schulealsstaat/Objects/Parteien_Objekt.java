package taldatec.school.schulealsstaat.Objects;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class for an object that represent a party with all important information
 */
public class Parteien_Objekt implements Serializable {

    /**
     * Declaring properties
     */
    private String name;
    /**
     * Resource id of the logo; 0 after the empty constructor.
     */
    private int image;
    private String preText;
    /**
     * Vote and seat counts are kept as text, so callers parse them if they need numbers.
     */
    private String zweitstimme;
    private String sitze;
    /**
     * The arrays are stored as given and not copied, so changes by the caller or through a getter
     * show up here too.
     */
    private String[] zweitstimmen_Wahlkreis;
    private String[] sitze_Wahlkreis_names;
    private String[] sitze_Wahlkreis_class;
    private String program;

    /**
     * Constructor for this class
     * @param name name of the party (e.g. CDU)
     * @param image resource id of the logo of the party
     * @param preText text before the votes
     * @param zweitstimme amount of "Zweitstimmen"
     * @param sitze amount of "Sitze"
     * @param zweitstimmen_Wahlkreis "Zweitstimmen" per "Wahlkreis"
     * @param sitze_Wahlkreis_names names belonging to the "Sitze"
     * @param sitze_Wahlkreis_class classes belonging to the "Sitze"
     * @param program String-value of the program of the party
     */
    public Parteien_Objekt(String name, int image, String preText, String zweitstimme,
                           String sitze, String[] zweitstimmen_Wahlkreis, String[] sitze_Wahlkreis_names,
                           String[] sitze_Wahlkreis_class, String program) {
        // No checks: any argument may be null, and the object still builds.
        this.name = name;
        this.image = image;
        this.preText = preText;
        this.zweitstimme = zweitstimme;
        this.sitze = sitze;
        this.zweitstimmen_Wahlkreis = zweitstimmen_Wahlkreis;
        this.sitze_Wahlkreis_names = sitze_Wahlkreis_names;
        this.sitze_Wahlkreis_class = sitze_Wahlkreis_class;
        this.program = program;
    }

    //Empty constructor
    public Parteien_Objekt() {
    }

    //Getter and Setter
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getPreText() {
        return preText;
    }

    public void setPreText(String preText) {
        this.preText = preText;
    }

    public String getZweitstimme() {
        return zweitstimme;
    }

    public void setZweitstimme(String zweitstimme) {
        this.zweitstimme = zweitstimme;
    }

    public String getSitze() {
        return sitze;
    }

    public void setSitze(String sitze) {
        this.sitze = sitze;
    }

    /**
     * Returns the same array instance that is held here, not a copy.
     */
    public String[] getZweitstimmen_Wahlkreis() {
        return zweitstimmen_Wahlkreis;
    }

    public void setZweitstimmen_Wahlkreis(String[] zweitstimmen_Wahlkreis) {
        this.zweitstimmen_Wahlkreis = zweitstimmen_Wahlkreis;
    }

    public String[] getSitze_Wahlkreis_names() {
        return sitze_Wahlkreis_names;
    }

    public void setSitze_Wahlkreis_names(String[] sitze_Wahlkreis_names) {
        this.sitze_Wahlkreis_names = sitze_Wahlkreis_names;
    }

    public String[] getSitze_Wahlkreis_class() {
        return sitze_Wahlkreis_class;
    }

    public void setSitze_Wahlkreis_class(String[] sitze_Wahlkreis_class) {
        this.sitze_Wahlkreis_class = sitze_Wahlkreis_class;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array instead of throwing.
        return "Parteien_Objekt{" +
                "name='" + name + '\'' +
                ", image=" + image +
                ", preText='" + preText + '\'' +
                ", zweitstimme='" + zweitstimme + '\'' +
                ", sitze='" + sitze + '\'' +
                ", zweitstimmen_Wahlkreis=" + Arrays.toString(zweitstimmen_Wahlkreis) +
                ", sitze_Wahlkreis_names=" + Arrays.toString(sitze_Wahlkreis_names) +
                ", sitze_Wahlkreis_class=" + Arrays.toString(sitze_Wahlkreis_class) +
                ", program='" + program + '\'' +
                '}';
    }
}
