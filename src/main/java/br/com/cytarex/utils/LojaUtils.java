/*
 * Looks up a store by number through LojaDao and returns a small JSON holding that number and its
 * fantasia name, falling back to "SEM NOME" when the store or its name is missing.
 */
package br.com.cytarex.utils;

import br.com.cytarex.dao.LojaDao;
import br.com.cytarex.modelo.LojaAntiga;

import org.json.JSONException;
import org.json.JSONObject;

public class LojaUtils {

	public JSONObject buscarLojaJson(Integer nLoja, SessionObject sessionObject) throws JSONException {
		LojaDao lojaDao = new LojaDao();
		LojaAntiga loja = lojaDao.buscarPorNLoja(nLoja, sessionObject);
		JSONObject lojaJson = new JSONObject();
		lojaJson.put("nLoja", nLoja);
		if (loja == null) {
			lojaJson.put("nome", "SEM NOME");
		} else {
			lojaJson.put("nome", loja.getFantasia() == null ? "SEM NOME" : loja.getFantasia());
		}

		return lojaJson;
	}
	
}
