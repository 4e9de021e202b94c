package taldatec.school.schulealsstaat.helper;

/**
 * Permission levels of users
 */
public enum Permission {
    /**
     * Each level carries a fixed id string, returned unchanged by getId.
     */
    NONE("9AFGBuj3NKSR8EeYvTU7KEfVKAQws3"),
    WRITER("yZkgE4SJxDU2MJC9dPyZEm6k3p8LSm"),
    ADMIN("LwTPSKdDVmDhXLxEmyWZWeQRsWSDpX"),
    HIGHEST_ADMIN("Jk2sDcGqw6wd3Z6Edq7RmTVHPQtght");


    /**
     * Declaring variables
     */
    private final String id;

    /**
     * constructor of permission
     * @param id id of the permission
     */
    Permission(String id) {
        // The id is final, so it cannot change after the constant is created.
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
