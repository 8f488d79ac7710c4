/*
 * Tags whether an exception goes to the system log or the per-user log.
 */
package br.com.cytarex.utils;

public enum LOG {

    SISTEMA, USUARIO;

    private LOG() {

    }

}
