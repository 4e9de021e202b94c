package taldatec.school.schulealsstaat.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * Class for a news article as stored in the "news" collection
 */
public class News_Objekt implements Serializable {

    /**
     * Declaring properties
     */
    private String title;
    private String preText;
    private String text;
    private String authorsId;
    private Date date;
    private String id;
    /**
     * Download URL of the picture, or "empty" for an article without one.
     */
    private String main_pic;
    private boolean notification;
    /**
     * Set by the app from the loaded users and the date.
     */
    private String authorName;
    private String formattedDate;

    /**
     * Constructor for this class
     * @param title title of the article
     * @param preText text before the article's text
     * @param text text of the article
     * @param authorsId id of the author's user document
     * @param date date of publishing
     * @param id id of the document
     * @param main_pic download URL of the picture or "empty"
     * @param notification whether a notification is sent
     */
    public News_Objekt(String title, String preText, String text, String authorsId, Date date,
                       String id, String main_pic, boolean notification) {
        this.title = title;
        this.preText = preText;
        this.text = text;
        this.authorsId = authorsId;
        this.date = date;
        this.id = id;
        this.main_pic = main_pic;
        this.notification = notification;
    }

    //Empty constructor
    public News_Objekt() {
    }

    //Getter and Setter
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreText() {
        return preText;
    }

    public void setPreText(String preText) {
        this.preText = preText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthorsId() {
        return authorsId;
    }

    public void setAuthorsId(String authorsId) {
        this.authorsId = authorsId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMain_pic() {
        return main_pic;
    }

    public void setMain_pic(String main_pic) {
        this.main_pic = main_pic;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }
}
