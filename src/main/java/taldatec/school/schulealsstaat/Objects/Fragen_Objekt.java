package taldatec.school.schulealsstaat.Objects;

import java.util.Date;

/**
 * Class for a question as stored in the "questions" collection
 */
public class Fragen_Objekt {

    /**
     * Declaring properties
     */
    private String question;
    private String answer;
    private Date date;
    private String id;
    private boolean pinned;
    /**
     * Set by the app from the date.
     */
    private String formattedDate;

    /**
     * Constructor for this class
     * @param question text of the question
     * @param answer answer, "noch nicht beantwortet" until it is answered
     * @param date date of asking
     * @param id id of the document
     * @param pinned whether the question stands on top
     */
    public Fragen_Objekt(String question, String answer, Date date, String id, boolean pinned) {
        this.question = question;
        this.answer = answer;
        this.date = date;
        this.id = id;
        this.pinned = pinned;
    }

    //Empty constructor
    public Fragen_Objekt() {
    }

    //Getter and Setter
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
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

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }
}
