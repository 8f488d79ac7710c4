/*
 * Builds coupon reports for one store: each public method checks its filter arguments, loads a map
 * of St records, queries sales through VendaDAO, and groups the sales into Ecf entries sorted by
 * ECF number, with each entry's sales sorted by COO. Every method opens its own pair of
 * connections. One goes to the system database and is used only by the ExceptionUtils handlers.
 * The other goes to the company's client database and serves the St lookup and, after a catalog
 * switch to "vendas", the sales queries. The methods differ only in their filters, the checks on
 * them, and whether the report carries a date range; no state but the session is kept between
 * calls.
 */
package br.com.cytarex.relatorios.cupons;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.dao.StDAO;
import br.com.cytarex.dao.StDAOJDBC;
import br.com.cytarex.dao.VendaDAO;
import br.com.cytarex.dao.VendaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Venda;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioCuponsRN {
	/**
	 * Supplies the company whose client database is opened and is handed to every exception
	 * handler; it is dereferenced on every call before any argument is checked.
	 */
	private SessionObject sessionObject;

	public RelatorioCuponsRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Looks up sales matching store, ECF number, CCF and COO together. The CCF goes to the DAO
	 * unchecked, so a null CCF reaches the query as is. The COO must be non-null, but unlike the
	 * period variants a COO of 0 is not rejected here.
	 */
	public RelatorioCupons geraPorLojaNecfCcfECoo(Integer nLoja, Integer nEcf, Integer ccf, Integer coo) throws RNException {
		Connection conServerDBLogs = null;
		Connection conUser = null;
		try {
			// The system connection is opened first and is only ever passed to the catch-block
			// handlers below; if opening it fails, those handlers receive null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// Opens the client database for the "central" configuration of the session's company;
			// this one Connection object is shared by every DAO built below.
			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Argument checks run after both connections are open, so a rejected argument is
			// thrown inside the try and goes through trataRNException with the system connection,
			// like any other failure.
			if (nLoja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			// Returns the SefContribuinte record that is later placed in the report as its store.
			SefContribuinte loja = GeneralUtils.validaLoja(conUser, nLoja, getClass());

			if (nEcf == null) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			if (nEcf == 0) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é 0! (" + getClass() + ")", LOG.USUARIO);
			}
			if (coo == null) {
				throw new RNException("COO inválido!", TIPO_LOG.ATIVIDADE, "O COO informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}

			// The St map is read before the catalog switch below, so this query runs against the
			// catalog the connection was opened with; moving it after setCatalog would send it to
			// "vendas" instead.
			StDAO stDAO = new StDAOJDBC(conUser);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			// From here on the default catalog is "vendas", and the CupomDAO, RelatoriofecLDAO and
			// VendaDAO built next all see that setting because they hold the same Connection.
			conUser.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conUser);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conUser);
			VendaDAO vendaDAO = new VendaDAOJDBC(conUser, cupomDAO, relatoriofecLDAO);
			List<Venda> vendas = vendaDAO.listaPorLojaNecfCcfECoo(nLoja, nEcf, ccf, coo);

			// Groups sales by ECF number: the first sale for a number creates its Ecf with a fresh
			// list, and later sales with that number are appended. Example: sales (ECF 2, COO 15),
			// (ECF 1, COO 9), (ECF 2, COO 7) give two entries, ECF 1 holding [9] and ECF 2 holding
			// [15, 7] before sorting. An empty DAO result yields an empty Ecf list, not an error.
			Map<Integer, Ecf> mapEcfs = new HashMap<>();
			for (Venda venda : vendas) {
				Ecf ecf = mapEcfs.get(venda.getNecf());
				if (ecf == null) {
					ecf = new Ecf();
					ecf.setnEcf(venda.getNecf());
					ecf.setVendas(new ArrayList<>());
					ecf.getVendas().add(venda);
					mapEcfs.put(ecf.getnEcf(), ecf);
				} else {
					ecf.getVendas().add(venda);
				}
			}
			// Only the list returned by the DAO is emptied; the Venda objects stay reachable
			// through the Ecf lists built above.
			vendas.clear();
			List<Ecf> ecfs = new ArrayList<>(mapEcfs.values());
			// HashMap iteration order is unspecified, so the entries are sorted ascending by ECF
			// number; the example above becomes ECF 1, then ECF 2.
			ecfs.sort((e1, e2) -> Integer.compare(e1.getnEcf(), e2.getnEcf()));
			// Each ECF's sales are then sorted ascending by COO, so in the example ECF 2 becomes
			// [7, 15].
			ecfs.forEach(ecf -> ecf.getVendas().sort((a, b) -> Integer.compare(a.getCoo(), b.getCoo())));

			RelatorioCupons relatorio = new RelatorioCupons();
			// Lookups not bounded by a period leave both report dates null.
			relatorio.setDataFinal(null);
			relatorio.setDataInicial(null);
			relatorio.setMapSts(mapSts);
			relatorio.setLoja(loja);
			relatorio.setEcfs(ecfs);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			// Each connection is closed in its own try, so a failure closing one does not stop the
			// other from closing. A connection that was never opened is still null here, and the
			// resulting exception is caught and only reported on standard error.
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Same flow as the CCF variant but without CCF in the filter: it needs a store, a non-null and
	 * non-zero ECF number, and a non-null COO, while a COO of 0 is let through to the query.
	 */
	public RelatorioCupons geraPorLojaNecfECoo(Integer nLoja, Integer nEcf, Integer coo) throws RNException {
		Connection conServerDBLogs = null;
		Connection conUser = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			if (nLoja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			SefContribuinte loja = GeneralUtils.validaLoja(conUser, nLoja, getClass());

			if (nEcf == null) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			if (nEcf == 0) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é 0! (" + getClass() + ")", LOG.USUARIO);
			}
			if (coo == null) {
				throw new RNException("COO inválido!", TIPO_LOG.ATIVIDADE, "O COO informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}

			StDAO stDAO = new StDAOJDBC(conUser);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			conUser.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conUser);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conUser);
			VendaDAO vendaDAO = new VendaDAOJDBC(conUser, cupomDAO, relatoriofecLDAO);
			// The result goes through the same grouping and sorting as in the other methods, and
			// the report again carries null dates.
			List<Venda> vendas = vendaDAO.listaPorLojaNecfECoo(nLoja, nEcf, coo);

			Map<Integer, Ecf> mapEcfs = new HashMap<>();
			for (Venda venda : vendas) {
				Ecf ecf = mapEcfs.get(venda.getNecf());
				if (ecf == null) {
					ecf = new Ecf();
					ecf.setnEcf(venda.getNecf());
					ecf.setVendas(new ArrayList<>());
					ecf.getVendas().add(venda);
					mapEcfs.put(ecf.getnEcf(), ecf);
				} else {
					ecf.getVendas().add(venda);
				}
			}
			vendas.clear();
			List<Ecf> ecfs = new ArrayList<>(mapEcfs.values());
			ecfs.sort((e1, e2) -> Integer.compare(e1.getnEcf(), e2.getnEcf()));
			ecfs.forEach(ecf -> ecf.getVendas().sort((a, b) -> Integer.compare(a.getCoo(), b.getCoo())));

			RelatorioCupons relatorio = new RelatorioCupons();
			relatorio.setDataFinal(null);
			relatorio.setDataInicial(null);
			relatorio.setMapSts(mapSts);
			relatorio.setLoja(loja);
			relatorio.setEcfs(ecfs);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Period-bounded lookup by store, ECF and COO; unlike the two methods without a period, it
	 * also rejects a COO of 0.
	 */
	public RelatorioCupons geraPorPeriodoLojaNecfECoo(LocalDate dataInicial, LocalDate dataFinal, Integer nLoja, Integer nEcf, Integer coo) throws RNException {
		Connection conServerDBLogs = null;
		Connection conUser = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// validaDatasELoja receives both dates and the store number and runs before validaLoja
			// queries the store; it takes the place of the separate nLoja null check used by the
			// methods without a period.
			GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, getClass());
			SefContribuinte loja = GeneralUtils.validaLoja(conUser, nLoja, getClass());

			if (nEcf == null) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			if (nEcf == 0) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é 0! (" + getClass() + ")", LOG.USUARIO);
			}
			if (coo == null) {
				throw new RNException("COO inválido!", TIPO_LOG.ATIVIDADE, "O COO informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}

			if (coo == 0) {
				throw new RNException("COO inválido!", TIPO_LOG.ATIVIDADE, "O COO informado é 0! (" + getClass() + ")", LOG.USUARIO);
			}

			StDAO stDAO = new StDAOJDBC(conUser);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			conUser.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conUser);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conUser);
			VendaDAO vendaDAO = new VendaDAOJDBC(conUser, cupomDAO, relatoriofecLDAO);
			// The LocalDate bounds are converted with localDateToDate before reaching the DAO,
			// which takes the converted values rather than LocalDate.
			List<Venda> vendas = vendaDAO.listaPorPeriodoLojaNecfECoo(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), nLoja, nEcf, coo);

			Map<Integer, Ecf> mapEcfs = new HashMap<>();
			for (Venda venda : vendas) {
				Ecf ecf = mapEcfs.get(venda.getNecf());
				if (ecf == null) {
					ecf = new Ecf();
					ecf.setnEcf(venda.getNecf());
					ecf.setVendas(new ArrayList<>());
					ecf.getVendas().add(venda);
					mapEcfs.put(ecf.getnEcf(), ecf);
				} else {
					ecf.getVendas().add(venda);
				}
			}
			vendas.clear();
			List<Ecf> ecfs = new ArrayList<>(mapEcfs.values());
			ecfs.sort((e1, e2) -> Integer.compare(e1.getnEcf(), e2.getnEcf()));
			ecfs.forEach(ecf -> ecf.getVendas().sort((a, b) -> Integer.compare(a.getCoo(), b.getCoo())));

			RelatorioCupons relatorio = new RelatorioCupons();
			// Period methods store the requested bounds in the report, while the methods without a
			// period leave them null.
			relatorio.setDataFinal(dataFinal);
			relatorio.setDataInicial(dataInicial);
			relatorio.setMapSts(mapSts);
			relatorio.setLoja(loja);
			relatorio.setEcfs(ecfs);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Period-bounded lookup by store and ECF, with no COO filter; the ECF number must be non-null
	 * and non-zero.
	 */
	public RelatorioCupons geraPorPeriodoLojaENecf(LocalDate dataInicial, LocalDate dataFinal, Integer nLoja, Integer nEcf) throws RNException {
		Connection conServerDBLogs = null;
		Connection conUser = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, getClass());
			SefContribuinte loja = GeneralUtils.validaLoja(conUser, nLoja, getClass());

			if (nEcf == null) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			if (nEcf == 0) {
				throw new RNException("NECF inválida!", TIPO_LOG.ATIVIDADE, "O NECF informado é 0! (" + getClass() + ")", LOG.USUARIO);
			}

			StDAO stDAO = new StDAOJDBC(conUser);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			conUser.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conUser);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conUser);
			VendaDAO vendaDAO = new VendaDAOJDBC(conUser, cupomDAO, relatoriofecLDAO);
			// listaPorPeriodoEcfELoja takes the ECF number before the store number, the reverse of
			// this method's own parameter order, so the two must not be swapped when editing this
			// call.
			List<Venda> vendas = vendaDAO.listaPorPeriodoEcfELoja(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), nEcf, nLoja);

			Map<Integer, Ecf> mapEcfs = new HashMap<>();
			for (Venda venda : vendas) {
				Ecf ecf = mapEcfs.get(venda.getNecf());
				if (ecf == null) {
					ecf = new Ecf();
					ecf.setnEcf(venda.getNecf());
					ecf.setVendas(new ArrayList<>());
					ecf.getVendas().add(venda);
					mapEcfs.put(ecf.getnEcf(), ecf);
				} else {
					ecf.getVendas().add(venda);
				}
			}
			vendas.clear();
			List<Ecf> ecfs = new ArrayList<>(mapEcfs.values());
			ecfs.sort((e1, e2) -> Integer.compare(e1.getnEcf(), e2.getnEcf()));
			ecfs.forEach(ecf -> ecf.getVendas().sort((a, b) -> Integer.compare(a.getCoo(), b.getCoo())));

			RelatorioCupons relatorio = new RelatorioCupons();
			relatorio.setDataFinal(dataFinal);
			relatorio.setDataInicial(dataInicial);
			relatorio.setMapSts(mapSts);
			relatorio.setLoja(loja);
			relatorio.setEcfs(ecfs);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Period-bounded lookup by store and COO; the COO must be non-null and non-zero. No ECF number
	 * is passed to the DAO, so the result may span several ECFs, and the grouping below splits
	 * them into separate entries.
	 */
	public RelatorioCupons geraPorPeriodoLojaECoo(LocalDate dataInicial, LocalDate dataFinal, Integer nLoja, Integer coo) throws RNException {
		Connection conServerDBLogs = null;
		Connection conUser = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, getClass());
			SefContribuinte loja = GeneralUtils.validaLoja(conUser, nLoja, getClass());

			if (coo == null) {
				throw new RNException("COO inválido!", TIPO_LOG.ATIVIDADE, "O coo informado é nulo! (" + getClass() + ")", LOG.USUARIO);
			}
			if (coo == 0) {
				throw new RNException("COO inválido!", TIPO_LOG.ATIVIDADE, "O coo informado é 0! (" + getClass() + ")", LOG.USUARIO);
			}

			StDAO stDAO = new StDAOJDBC(conUser);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			conUser.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conUser);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conUser);
			VendaDAO vendaDAO = new VendaDAOJDBC(conUser, cupomDAO, relatoriofecLDAO);
			// The argument order here matches the method's own parameters: the bounds first, then
			// store, then COO.
			List<Venda> vendas = vendaDAO.listaPorPeriodoLojaECoo(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), nLoja, coo);

			Map<Integer, Ecf> mapEcfs = new HashMap<>();
			for (Venda venda : vendas) {
				Ecf ecf = mapEcfs.get(venda.getNecf());
				if (ecf == null) {
					ecf = new Ecf();
					ecf.setnEcf(venda.getNecf());
					ecf.setVendas(new ArrayList<>());
					ecf.getVendas().add(venda);
					mapEcfs.put(ecf.getnEcf(), ecf);
				} else {
					ecf.getVendas().add(venda);
				}
			}
			vendas.clear();
			List<Ecf> ecfs = new ArrayList<>(mapEcfs.values());
			ecfs.sort((e1, e2) -> Integer.compare(e1.getnEcf(), e2.getnEcf()));
			ecfs.forEach(ecf -> ecf.getVendas().sort((a, b) -> Integer.compare(a.getCoo(), b.getCoo())));

			RelatorioCupons relatorio = new RelatorioCupons();
			relatorio.setDataFinal(dataFinal);
			relatorio.setDataInicial(dataInicial);
			relatorio.setMapSts(mapSts);
			relatorio.setLoja(loja);
			relatorio.setEcfs(ecfs);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Broadest lookup: every sale the DAO returns for the store within the period, with no ECF or
	 * COO filter, so the report can hold many ECF entries.
	 */
	public RelatorioCupons geraPorPeriodoELoja(LocalDate dataInicial, LocalDate dataFinal, Integer nLoja) throws RNException {
		Connection conServerDBLogs = null;
		Connection conUser = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, getClass());
			SefContribuinte loja = GeneralUtils.validaLoja(conUser, nLoja, getClass());

			StDAO stDAO = new StDAOJDBC(conUser);
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			conUser.setCatalog("vendas");
			CupomDAO cupomDAO = new CupomDAOJDBC(conUser);
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conUser);
			VendaDAO vendaDAO = new VendaDAOJDBC(conUser, cupomDAO, relatoriofecLDAO);
			List<Venda> vendas = vendaDAO.listaPorPeriodoELoja(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), nLoja);

			// Sales from different ECFs can arrive mixed in one list here, so the grouping and
			// both sorts decide the report's layout.
			Map<Integer, Ecf> mapEcfs = new HashMap<>();
			for (Venda venda : vendas) {
				Ecf ecf = mapEcfs.get(venda.getNecf());
				if (ecf == null) {
					ecf = new Ecf();
					ecf.setnEcf(venda.getNecf());
					ecf.setVendas(new ArrayList<>());
					ecf.getVendas().add(venda);
					mapEcfs.put(ecf.getnEcf(), ecf);
				} else {
					ecf.getVendas().add(venda);
				}
			}
			vendas.clear();
			List<Ecf> ecfs = new ArrayList<>(mapEcfs.values());
			ecfs.sort((e1, e2) -> Integer.compare(e1.getnEcf(), e2.getnEcf()));
			ecfs.forEach(ecf -> ecf.getVendas().sort((a, b) -> Integer.compare(a.getCoo(), b.getCoo())));

			RelatorioCupons relatorio = new RelatorioCupons();
			// The bounds are kept in the report exactly as passed, after validaDatasELoja has
			// accepted them.
			relatorio.setDataFinal(dataFinal);
			relatorio.setDataInicial(dataInicial);
			relatorio.setMapSts(mapSts);
			relatorio.setLoja(loja);
			relatorio.setEcfs(ecfs);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		} finally {
			// This cleanup sits in finally, so it runs whether the report was returned or a
			// handler's exception was thrown.
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}
}
