/*
 * Supplies one lazily created LinkMovementMethod subclass that adds no behavior of its own.
 * getInstance builds the object on its first call and returns that same object on every later
 * call.
 */
package biblia.reina.valera.audio;

import android.text.method.LinkMovementMethod;

/**
 * Movement method of the commentary text. Commentaries are HTML whose links are web addresses
 * (<a href="https://...">); a tap on one opens it in the browser, as LinkMovementMethod does.
 * One shared instance serves every row.
 */
public class CommentMovementMethod extends LinkMovementMethod {
    private static CommentMovementMethod instance;

    public static CommentMovementMethod getInstance() {
        if (instance == null) {
            instance = new CommentMovementMethod();
        }
        return instance;
    }
}
