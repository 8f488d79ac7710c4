/*
 * Keeps the session passed at construction; fazLogout has an empty body and does nothing when
 * called.
 */
package br.com.cytarex.rn;

import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.SessionObject;

public class LogoutRN {
    private SessionObject sessionObject;

    public LogoutRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public void fazLogout() throws RNException {
    }
}
