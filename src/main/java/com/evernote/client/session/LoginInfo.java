package com.evernote.client.session;

/**
 * Identifies a login. The username and serviceHost serve as the lookup key for this tuple;
 *  different {@link #getServiceHost()}s for the same username are different LoginInfo entries.
 *  Case is ignored for these fields in equals() and hashCode().
 *  The password, data directory, database basename and port are only stored, not used for identification.
 */
public class LoginInfo {

    public String mUsername;
    public String mPassword;
    public String mServiceHost;
    public String mDataDir;
    public String mDbBasename;
    public Integer mServicePort;

    /**
     * @param requireComplete whether username, serviceHost and servicePort are validated
     * @param password Password will not be included in toString()
     * @throws IllegalArgumentException if validation is requested and a required value is missing or the port is out of range
     */
    public LoginInfo(boolean requireComplete, String username, String password, String serviceHost, String dataDir, String dbBasename, Integer servicePort) {
        // Validation runs only when requireComplete is set. Otherwise any field may be null, and
        // such an instance is equal only to itself.
        if (requireComplete) {
            if (username == null || username.length() < 1) {
                throw new IllegalArgumentException("Username is required");
            }
            if (serviceHost == null || serviceHost.length() < 1) {
                throw new IllegalArgumentException("Service host is required");
            }
            // Accepts 0 through 65535 inclusive, so port 0 passes.
            if (servicePort == null || servicePort < 0 || servicePort > 0xffff) {
                throw new IllegalArgumentException("Service port required & 16-bit");
            }
        }

        mUsername = username;
        mPassword = password;
        mServiceHost = serviceHost;
        mDataDir = dataDir;
        mDbBasename = dbBasename;
        mServicePort = servicePort;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain LoginInfo.
        if (!other.getClass().equals(getClass())) {
            return false;
        }
        LoginInfo otherInfo = (LoginInfo) other;
        // If either side lacks a username or host, they are unequal, even when both are null. An
        // incomplete instance matches only through the identity check above.
        if (mUsername == null || otherInfo.mUsername == null || mServiceHost == null || otherInfo.mServiceHost == null) {
            return false;
        }
        // toLowerCase uses the default locale. hashCode must lowercase the same way, or equal
        // objects could hash differently.
        if (!mUsername.toLowerCase().equals(otherInfo.mUsername.toLowerCase())) {
            return false;
        }
        if (!mServiceHost.toLowerCase().equals(otherInfo.mServiceHost.toLowerCase())) {
            return false;
        }

        // Not considering the non identifying fields: password, dataDir and dbName
        return true;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getServiceHost() {
        return mServiceHost;
    }

    public String getUsername() {
        return mUsername;
    }

    @Override
    public int hashCode() {
        // Returns 0 for incomplete instances. This is consistent with equals, which never matches
        // them to another object.
        if (mUsername == null || mServiceHost == null) {
            return 0;
        }

        // Lowercase so that case is ignored, as in equals().
        return mUsername.toLowerCase().hashCode() + mServiceHost.toLowerCase().hashCode() * 3;
    }

    @Override
    public String toString() {
        // The password is left out on purpose.
        StringBuilder string = new StringBuilder();
        string.append("LoginInfo {")
              .append(" username=").append(mUsername)
              .append(" serviceHost=").append(mServiceHost)
              .append(" servicePort=").append(mServicePort)
              .append(" dataDir=").append(mDataDir)
              .append(" dbBasename=").append(mDbBasename)
              .append("}");
        return string.toString();
    }
}
