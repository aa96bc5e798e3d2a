// Stand-in for ShareSDK's Platform (not served here): a sign-in service. It is signed in while its
// db holds a token; showUser signs in and reports the user through the listener.
package cn.sharesdk.framework;

public abstract class Platform {

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public boolean isAuthValid() {
        return getDb().getToken().length() > 0;
    }

    /** Signs out: forgets the token and user. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    protected PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Fetches the user (account null: the signed-in one), reporting action 8 to the listener. */
    public abstract void showUser(String account);
}
