/*
 * Serves GET /itens: after verifyToken, the session builds an ItemRN that lists items for the
 * termoDeBusca query text. They are returned as a JSON array under the key itens in the shared
 * envelope.
 */
package br.com.cytarex.rest.api;

import static br.com.cytarex.rest.api.ControllerUtils.AUTHORIZATION_HEADER;
import static br.com.cytarex.rest.api.ControllerUtils.badRequest;
import static br.com.cytarex.rest.api.ControllerUtils.internalServerError;
import static br.com.cytarex.rest.api.ControllerUtils.ok;
import static br.com.cytarex.rest.api.ControllerUtils.unauthorized;
import static br.com.cytarex.rest.api.ControllerUtils.verifyToken;

import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.rn.ItemRN;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/itens")
public class ItemController {

	@GET
	@Produces("application/json; charset=ISO-8859-15")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response dashboard(	@HeaderParam(value = AUTHORIZATION_HEADER) String token, 
								@QueryParam(value = "termoDeBusca") String termoDeBusca) {
		
		try {
			SessionObject sessionObject = verifyToken(token);
			ItemRN itemRN = new ItemRN(sessionObject);
			
			List<Item> itens = itemRN.listaComlikeNoCodOuDescricao(termoDeBusca);
			
			return ok("itens", itens);
		} catch (TokenException tokenException) {
			tokenException.printStackTrace();
			return unauthorized();
		} catch (RNException rnException) {
			rnException.printStackTrace();
			return badRequest(rnException.getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			return internalServerError();
		}
	}
	
}
