/*
 * Builds a receipts report and returns it as JSON. Which service query runs depends on which
 * optional filters arrived: period, store, fiscal printer number (necf) and coo. DadosFormulario
 * parses the request into nullable fields, and executa chooses one of the RN's five gera methods
 * from the combination of non-null fields. If no combination applies, it throws "Dados inválidos!"
 * as a user-level activity. Otherwise the report is serialized with both java.time and legacy
 * date-time formatters.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cupons.RelatorioCupons;
import br.com.cytarex.relatorios.cupons.RelatorioCuponsRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioCuponsLogic implements JsonWebLogic {
	/**
	 * Holds the parsed form filters, where a null field means the filter was absent. Numeric
	 * fields also stay null when GeneralUtils.soNumero rejects the text, so "12a" for coo counts
	 * as no coo rather than an error.
	 */
	private class DadosFormulario {
		private LocalDate dataInicial;
		private LocalDate dataFinal;
		private Integer nEcf;
		private Integer coo;
		private Integer nLoja;

		public DadosFormulario(HttpServletRequest request, DateTimeFormatter formatter) {
			String auxiliar = request.getParameter("dataInicial");
			if (auxiliar != null) {
				// LocalDate.parse is strict about the dd/MM/yyyy pattern and throws
				// DateTimeParseException on malformed text instead of leaving the field null.
				this.dataInicial = LocalDate.parse(auxiliar, formatter);
			}
			auxiliar = request.getParameter("dataFinal");
			if (auxiliar != null) {
				this.dataFinal = LocalDate.parse(auxiliar, formatter);
			}
			auxiliar = request.getParameter("necf");
			if (auxiliar != null && GeneralUtils.soNumero(auxiliar)) {
				this.nEcf = Integer.valueOf(auxiliar);
			}
			auxiliar = request.getParameter("coo");
			if (auxiliar != null && GeneralUtils.soNumero(auxiliar)) {
				this.coo = Integer.valueOf(auxiliar);
			}
			auxiliar = request.getParameter("nLoja");
			if (auxiliar != null && GeneralUtils.soNumero(auxiliar)) {
				this.nLoja = Integer.valueOf(auxiliar);
			}
		}

		@Override
		public String toString() {
			// Besides the fields, the text includes the class, the hash code and Object's own
			// toString for this instance.
			return new StringBuilder("DadosFormulario [dataInicial=").append(dataInicial).append(", dataFinal=")
					.append(dataFinal).append(", nEcf=").append(nEcf).append(", coo=").append(coo).append(", nLoja=")
					.append(nLoja).append(", getClass()=").append(getClass()).append(", hashCode()=").append(hashCode())
					.append(", toString()=").append(super.toString()).append("]").toString();
		}
	}

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			DadosFormulario dadosFormulario = new DadosFormulario(request, formatter);
			RelatorioCuponsRN relatorioCuponsRN = new RelatorioCuponsRN(sessionObject);
			RelatorioCupons relatorio = null;
			// With both dates present, the narrowest combination wins: necf and coo, then necf
			// alone, then coo alone, and otherwise period and store. nLoja may be null in any
			// branch and is passed as is.
			if ((dadosFormulario.dataInicial != null) && (dadosFormulario.dataFinal != null)) {
				if ((dadosFormulario.nEcf != null) && (dadosFormulario.coo != null)) {
					relatorio = relatorioCuponsRN.geraPorPeriodoLojaNecfECoo(dadosFormulario.dataInicial,
							dadosFormulario.dataFinal, dadosFormulario.nLoja, dadosFormulario.nEcf,
							dadosFormulario.coo);
				} else if (dadosFormulario.nEcf != null) {
					relatorio = relatorioCuponsRN.geraPorPeriodoLojaENecf(dadosFormulario.dataInicial,
							dadosFormulario.dataFinal, dadosFormulario.nLoja, dadosFormulario.nEcf);
				} else if (dadosFormulario.coo != null) {
					relatorio = relatorioCuponsRN.geraPorPeriodoLojaECoo(dadosFormulario.dataInicial,
							dadosFormulario.dataFinal, dadosFormulario.nLoja, dadosFormulario.coo);
				} else {
					relatorio = relatorioCuponsRN.geraPorPeriodoELoja(dadosFormulario.dataInicial,
							dadosFormulario.dataFinal, dadosFormulario.nLoja);
				}
			} else if ((dadosFormulario.nEcf != null) && (dadosFormulario.coo != null)) {
				relatorio = relatorioCuponsRN.geraPorLojaNecfECoo(dadosFormulario.nLoja, dadosFormulario.nEcf,
						dadosFormulario.coo);
			}
			// A null report means no accepted filter combination. It is reported at ATIVIDADE
			// level with LOG.USUARIO, unlike the ERRO-level failures below.
			if (relatorio == null) {
				throw new LogicaException("Dados inválidos!", TIPO_LOG.ATIVIDADE, null, LOG.USUARIO);
			}
			// The formatter is reassigned only after parsing is done, so output timestamps carry
			// the time while inputs stay date-only.
			formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("relatorio", relatorio.toJson(formatter, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(jsonObject);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(),
					null);
		} catch (JSONException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
