package taldatec.school.schulealsstaat.helper;

import java.io.Serializable;

/**
 * Enum for every document of the app
 */
public enum Document implements Serializable{
    /**
     * Serialized by constant name, so renaming a constant breaks values that were already stored.
     */
    Projektrahmenbedingungen,
    Allgemeine_Verfassung, Allgemeine_Verfassung_Einfach,
    Strafgesetzbuch, Gesetzbuch, Polizeirecht
}
