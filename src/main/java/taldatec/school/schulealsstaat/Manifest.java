/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package taldatec.school.schulealsstaat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "taldatec.school.schulealsstaat.permission.C2D_MESSAGE";
    }
}
