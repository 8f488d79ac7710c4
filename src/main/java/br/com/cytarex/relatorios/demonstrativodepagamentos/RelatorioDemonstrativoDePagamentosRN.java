/*
 * Builds the general payments statement for one store and period. It validates the inputs, loads
 * the store, and picks the account plans: the selected group/sub pairs, or all of them. It then
 * filters and orders those plans, gathers payments from six sources and files each payment under
 * its plan. Two connections are opened: one for logs, used only when handling errors, and one to
 * the client database, whose catalog is switched between "central" and another named catalog.
 * Checked failures are handed to ExceptionUtils, and both connections are closed in finally.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.PlanoDeContasDAO;
import br.com.cytarex.dao.PlanoDeContasDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelatorioDemonstrativoDePagamentosRN {
	
	private SessionObject sessionObject;

	public RelatorioDemonstrativoDePagamentosRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Returns a RelatorioDemonstrativoDePagamentosGeral. A null or empty planosGruposESubs means
	 * all plans. contabilizado 1 keeps plans of tipo 1, while any other value keeps the rest.
	 */
	public RelatorioDemonstrativoDePagamentos gera(Date dataInicial, Date dataFinal, Integer nLoja, int contabilizado, Map.Entry<Integer, Integer>[] planosGruposESubs) throws RNException {
		Connection conServerDBLogs = null;
		Connection conCliente = null;
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conCliente = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
					"central"));
			
			validaDados(dataInicial, dataFinal, nLoja);
			
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conCliente);
			// The store is looked up before the catalog is switched below.
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);

			if (loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
						"Não foi possível localizar a loja " + nLoja + " em sefcontribuinte!" + this.getClass(),
						LOG.USUARIO);
			}
			
			conCliente.setCatalog("loja20045");
			PlanoDeContasDAO planoDeContasDAO = new PlanoDeContasDAOJDBC(conCliente);

			List<PlanoDeContas> planosDeContas = null;

			boolean comBaseNosPlanosSelecionados = false;
			if (planosGruposESubs != null && planosGruposESubs.length > 0) {
				comBaseNosPlanosSelecionados = true;
				planosDeContas = planoDeContasDAO.listaPorPlanoGruposESubs(planosGruposESubs);
			} else {
				planosDeContas = planoDeContasDAO.lista();
			}

			String[] planosSelecionados = null;
			if (comBaseNosPlanosSelecionados) {
				// The selected pairs are queried again to collect their descriptions. If fewer
				// plans come back than pairs were asked for, for example 2 found for 3 pairs, the
				// report is refused.
				planosSelecionados = planoDeContasDAO.listaPorPlanoGruposESubs(planosGruposESubs).stream().map(PlanoDeContas::getDescricao).toArray(String[]::new);
				if(planosSelecionados.length != planosGruposESubs.length) {
					throw new RNException("Não foi possível localizar todos os planos selecionados!", TIPO_LOG.ATIVIDADE,
							"Não foi possível localizar todos os planos selecionados!" + this.getClass(),
							LOG.USUARIO);
				}
			}

			// descarta o grupo 6 e mantém apenas os planos cujo tipo corresponde ao filtro de contabilizado
			planosDeContas.removeIf(p -> {
				if (p.getPlanoGrupo().equals(6))
					return true;
				else if (contabilizado == 1)
					return !p.getTipo().equals(1);
				else
					return p.getTipo().equals(1);
			});

			// Orders numerically by group, then by sub, so (1,10) follows (1,2) and (2,1) follows
			// both.
			planosDeContas.sort((a, b) -> {
				int retorno = a.getPlanoGrupo().compareTo(b.getPlanoGrupo());
				if (retorno == 0)
					return a.getPlanoSub().compareTo(b.getPlanoSub());
				else
					return retorno;
			});

			// The keys are (group, sub) entries, which compare by value, so a new SimpleEntry
			// built from a payment finds its plan. LinkedHashMap keeps the sorted order. A
			// repeated pair keeps its first position but holds the last plan.
			Map<Map.Entry<Integer, Integer>, PlanoDeContas> mapPlanosDeContasDisponiveis = new LinkedHashMap<Map.Entry<Integer, Integer>, PlanoDeContas>();
			planosDeContas.forEach(p -> mapPlanosDeContasDisponiveis.put(new AbstractMap.SimpleEntry<Integer,Integer>(p.getPlanoGrupo(), p.getPlanoSub()), p));

			planosDeContas.clear();
			
			Map<PlanoDeContas, List<Pagamento>> pagamentosPorPlanoDeContas = new LinkedHashMap<PlanoDeContas, List<Pagamento>>();
			
			for (PlanoDeContas plano : mapPlanosDeContasDisponiveis.values()) {
				// Every kept plan gets a list up front, even when no payment matches. The report
				// therefore lists the plan, and the get().add below never sees null.
				pagamentosPorPlanoDeContas.put(plano, new ArrayList<Pagamento>());
			}

			conCliente.setCatalog("central");
			// The DAO is created while the catalog is "central", and the catalog is switched back
			// before its queries run.
			DemonstrativoDePagamentosDAO demonstrativoDePagamentosDAO = new DemonstrativoDePagamentosDAOJDBC(conCliente);
			conCliente.setCatalog("loja20045");

			List<Pagamento> pagamentos = new ArrayList<Pagamento>();

			pagamentos.addAll(demonstrativoDePagamentosDAO.listaBaixasDinheiro(dataInicial, dataFinal, nLoja));
			pagamentos.addAll(demonstrativoDePagamentosDAO.listaPagamentosChequesCompensados(dataInicial, dataFinal, nLoja));
			pagamentos.addAll(demonstrativoDePagamentosDAO.listaPagamentosContaCorrente(dataInicial, dataFinal, nLoja));
			pagamentos.addAll(demonstrativoDePagamentosDAO.listaPagamentosChequesTerceiros(dataInicial, dataFinal, nLoja));
			pagamentos.addAll(demonstrativoDePagamentosDAO.listaPagamentosMovimentoBanco(dataInicial, dataFinal, nLoja));
			pagamentos.addAll(demonstrativoDePagamentosDAO.listaPagamentosTesousaria(dataInicial, dataFinal, nLoja));
			
			pagamentos.forEach(p -> {
				// A payment whose group and sub are not among the kept plans, such as one in group
				// 6 or of the excluded tipo, is left out of the report.
				PlanoDeContas plano = mapPlanosDeContasDisponiveis.get(new AbstractMap.SimpleEntry<Integer, Integer>(p.getPlanoGrupo(), p.getPlanoSub()));
				if (plano != null)
					pagamentosPorPlanoDeContas.get(plano).add(p);
			});

			RelatorioDemonstrativoDePagamentosGeral relatorio = new RelatorioDemonstrativoDePagamentosGeral();
			relatorio.setContabilizado(contabilizado);
			relatorio.setDataFinal(dataFinal);
			relatorio.setDataInicial(dataInicial);
			relatorio.setLoja(loja);
			relatorio.setPlanosPais(planoDeContasDAO.mapeiaPlanosPais());
			relatorio.setPagamentosPorPlanoDeContas(pagamentosPorPlanoDeContas);
			relatorio.setPlanosDeContaSelecionados(planosSelecionados);
			relatorio.setPlanosGruposESubs(planosGruposESubs);

			return relatorio;
		} catch (SQLException sqlException) {
			// Each handler receives the log connection and the session and returns the exception
			// to throw. RNExceptions from validation or from the missing store pass through
			// trataRNException.
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} finally {
			// If opening a connection failed, that connection is still null. close() then throws,
			// and the catch reduces it to a printed message, so the exception already in flight is
			// not replaced.
			try {
				conCliente.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
		
	}

	private void validaDados(Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {
		GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, this.getClass());
	}
}
