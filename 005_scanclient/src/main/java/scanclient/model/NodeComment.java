package scanclient.model;

import java.util.Date;

import scanclient.model.auth.User;

/**
 * A comment written on a node: its subject and content, by whom and when.
 */
public class NodeComment extends AbstractUuidEntity {
    private User user;
    private String subject;
    private String content;
    private Date date = new Date();

    protected NodeComment() {
    }

    public NodeComment(User user, String subject, String content) {
        this.user = user;
        this.subject = subject;
        this.content = content;
    }

    public String getSubject() { return subject; }

    public String getContent() { return content; }

    public User getUser() { return user; }

    /** The author and the time of the comment, as text. */
    public String getUserInfo() {
        return String.format("%s, %tF %<tT", user == null ? "" : user.getUserName(), date);
    }

    public Date getDate() { return date; }
}
