package taldatec.school.schulealsstaat.helper;

/**
 * Fragment for every fragment screen of the app
 */
public enum Fragment {
    /**
     * One constant per screen; the declared order fixes each ordinal().
     */
    NEWS, PARTEIEN, GESETZ, UNTERNEHMEN, FRAGEN, EINSTELLUNGEN, UNTERSTUETZER, CREDITS
}
