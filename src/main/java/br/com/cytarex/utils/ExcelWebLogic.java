/*
 * Contract for a request handler that writes its result straight to the servlet response,
 * reporting failures as LogicaException.
 */
package br.com.cytarex.utils;

import br.com.cytarex.exceptions.LogicaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExcelWebLogic {

    public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException;

}
