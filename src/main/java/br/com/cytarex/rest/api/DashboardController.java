/*
 * Serves GET /dashboard: verifyToken checks the token header, the resulting session builds a
 * dashboard for the current moment, and the result is returned in the shared JSON envelope under
 * the key dashboard.
 */
package br.com.cytarex.rest.api;

import static br.com.cytarex.rest.api.ControllerUtils.AUTHORIZATION_HEADER;
import static br.com.cytarex.rest.api.ControllerUtils.badRequest;
import static br.com.cytarex.rest.api.ControllerUtils.internalServerError;
import static br.com.cytarex.rest.api.ControllerUtils.ok;
import static br.com.cytarex.rest.api.ControllerUtils.unauthorized;
import static br.com.cytarex.rest.api.ControllerUtils.verifyToken;

import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.relatorios.dashboard.Dashboard;
import br.com.cytarex.relatorios.dashboard.DashboardRN;
import br.com.cytarex.utils.SessionObject;

import java.time.LocalDateTime;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/dashboard")
public class DashboardController {

	@GET
	@Produces("application/json; charset=ISO-8859-15")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response dashboard(@HeaderParam(value = AUTHORIZATION_HEADER) String token) {
		
		try {
			SessionObject sessionObject = verifyToken(token);
			DashboardRN dashboardRN = new DashboardRN(sessionObject);
			
			// The server's local clock is the reference, so each request gets a dashboard for the
			// moment it arrives.
			Dashboard dashboard = dashboardRN.gera(LocalDateTime.now());
			
			return ok("dashboard", dashboard);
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
