// Stand-in for the host's AuthenticatorException.
package android.accounts;

public class AuthenticatorException extends Exception {
    public AuthenticatorException(String message) {
        super(message);
    }
}
