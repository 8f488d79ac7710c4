/*
 * Loads everything a Dashboard needs for one date from the company's client database and assembles
 * it. gera opens a system connection, used only to hand to the exception handlers, and a client
 * connection on the "central" catalog. It reads the stores and the St map, switches the same
 * connection to "vendas" to read each store's sales for the date, then switches back to "central"
 * for the groups. Checked failures are turned into RNException by ExceptionUtils, and both
 * connections are closed in finally.
 */
package br.com.cytarex.relatorios.dashboard;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.GrupoDAO;
import br.com.cytarex.dao.GrupoDAOJDBC;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.StDAO;
import br.com.cytarex.dao.StDAOJDBC;
import br.com.cytarex.dao.VendaDAO;
import br.com.cytarex.dao.VendaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Grupo;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DashboardRN {

	private SessionObject sessionObject;

	public DashboardRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * função responsável por carregar os dados necessários para montar o dashboard
	 * 
	 * @param data a ser usada na consulta
	 * @return Dashboard com os dados carregados
	 * @throws RNException
	 */
	public Dashboard gera(LocalDateTime data) throws RNException {
		Connection conServerDBLogs = null;
		Connection conCliente = null;

		try {

			// Obtém as conexões
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// The client database is chosen from the session's empresa.
			conCliente = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// carrega lista de lojas
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conCliente);
			List<SefContribuinte> nLojas = sefContribuinteDAO.listaLojas();

			// carrega mapSt
			StDAO stDAO = new StDAOJDBC(conCliente);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			// carrega vendas com pagamentos e itens
			conCliente.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conCliente);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conCliente);
			VendaDAO vendaDAO = new VendaDAOJDBC(conCliente, cupomDAO, relatoriofecLDAO);
			List<Loja> lojas = new ArrayList<>();
			// One Loja per store, in listaLojas order, each holding that store's sales for the
			// date converted to java.util.Date.
			for (SefContribuinte sefContribuinte : nLojas) {
				lojas.add(new Loja(sefContribuinte,
						vendaDAO.listaPorDataELoja(GeneralUtils.localDateTimeToDate(data), sefContribuinte.getnLoja())));
			}

			// carrega lista de grupos
			conCliente.setCatalog("central");
			GrupoDAO grupoDAO = new GrupoDAOJDBC(conCliente);
			// Keyed by codGrupo; Collectors.toMap throws IllegalStateException if two groups share
			// a code.
			Map<Integer, GrupoDashboard> setores = grupoDAO.mapeiaComCod().values().stream()
					.collect(Collectors.toMap(Grupo::getCodGrupo, g -> new GrupoDashboard(g)));

			Dashboard dashboard = new Dashboard(mapSts, setores);
			dashboard.setLojas(lojas);
			dashboard.setData(data);
			return dashboard;
		} catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			// Close errors, including a connection that was never obtained and is still null, are
			// only printed, so they never replace the returned dashboard or the exception being
			// thrown.
			try {
				conCliente.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(this.getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(this.getClass()).toString());
			}
		}
	}
}
