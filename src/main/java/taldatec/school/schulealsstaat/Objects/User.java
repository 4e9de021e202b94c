package taldatec.school.schulealsstaat.Objects;

import taldatec.school.schulealsstaat.helper.Permission;

import java.util.Date;

/**
 * Class for a user as stored in the "user" collection
 */
public class User {

    /**
     * Declaring properties
     */
    private String name;
    private Permission permission;
    private Date created;
    /**
     * Set by the app: the id of the user's document and the formatted creation date.
     */
    private String id;
    private String formattedDate;

    /**
     * Constructor for a new user; the name is asked for afterwards
     * @param permission permission of the scanned code
     * @param created date of creation
     */
    public User(Permission permission, Date created) {
        this.permission = permission;
        this.created = created;
    }

    //Empty constructor
    public User() {
    }

    //Getter and Setter
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }
}
