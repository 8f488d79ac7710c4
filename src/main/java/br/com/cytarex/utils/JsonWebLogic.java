/*
 * Contract for a request handler that returns its result as a JSONObject instead of writing it,
 * failing with LogicaException.
 */
package br.com.cytarex.utils;

import br.com.cytarex.exceptions.LogicaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public interface JsonWebLogic {

    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException;

}
