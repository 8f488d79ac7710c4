/*
 * Builds the card-sales report for one store, and sets or clears the paid mark on that store's
 * card sales. Each public method opens its own connections. One goes to the system database, which
 * the exception handlers receive and which cancelaPagamento also uses for its activity log. The
 * other goes to the company's "central" database with auto-commit off. Each method then checks its
 * input and that the store exists, and switches the company connection to the "vendas" catalog
 * before handing it to VendaCartaoDAOJDBC. Sale changes become permanent only at the commit
 * reached after every step succeeds, failures are rethrown as whatever ExceptionUtils returns, and
 * every connection is closed in finally.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendasPorCartaoRN {
	/**
	 * Session of the caller. Its company picks the client database configuration, and its user id
	 * and name are recorded when sales are marked paid or when activity is logged.
	 */
	private SessionObject sessionObject;

	public VendasPorCartaoRN(final SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Clears the paid mark on the given sale records of store nLoja. Returns true when the DAO
	 * reports at least one changed row and false when it reports zero; the commit and the log
	 * entry happen in both cases.
	 */
	public boolean cancelaPagamento(final int[] nRegsVendas, final int nLoja) throws RNException {
		Connection conServerDBLogs = null, conUser = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// With auto-commit off, the DAO update below is held in one transaction. If any
			// exception is thrown before the explicit commit, that commit is never reached.
			conUser.setAutoCommit(false);

			// Null and empty arrays are rejected before any query runs. These checks sit inside
			// the try, so the RNException passes through trataRNException like every other
			// failure.
			if (nRegsVendas == null) {
				throw new RNException("Vendas inválidas!", TIPO_LOG.ATIVIDADE, "O nRegsVendas está nulo! (" + this.getClass() + ")", LOG.USUARIO);
			} else if (nRegsVendas.length < 1) {
				throw new RNException("Selecione a(s) venda(s) que deseja marcar como paga(s) antes de continuar!", TIPO_LOG.ATIVIDADE, "O nRegsVendas está vazio! (" + this.getClass() + ")", LOG.USUARIO);
			}

			// Verifica se a loja é válida
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conUser);
			// The store lookup runs on the connection's default catalog from the client
			// configuration, so it must stay before the catalog switch below.
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " não está cadastrada! (" + this.getClass() + ")", LOG.USUARIO);
			}

			// From here on, the same connection and transaction point to the sales catalog used by
			// VendaCartaoDAOJDBC.
			conUser.setCatalog("vendas");

			VendaCartaoDAO vendaCartaoDAO = new VendaCartaoDAOJDBC(conUser);

			// Cancela o pagamento dos cartões
			int nLinhasAlteradas = vendaCartaoDAO.cancelaPagamento(nRegsVendas, nLoja);
			boolean retorno;
			if (nLinhasAlteradas > 0) {
				retorno = true;
			} else {
				retorno = false;
			}

			// The commit comes before the log insert. If writing the log fails, the sale changes
			// are already permanent, but the failure still reaches the caller as an exception.
			conUser.commit();

			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			// The log is written through the system connection, not the company one. Its message
			// embeds the changed-row count, for example "...em 3 registros!" when three rows
			// changed.
			logUsuarioDAO.inserir(new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), "Cancelou pagamento dos cartões em " + nLinhasAlteradas + " registros!", new Date(), "Cancelou as confirmações de pagamentos no relatório de vendas por cartão de " + nLinhasAlteradas + " registros! (" + this.getClass() + ")"));

			return retorno;
		} catch (SQLException sqlException) {
			// Specific exception types are caught before the general Exception, so each one gets
			// its own handler. Every handler receives the system connection and the session so it
			// can build the exception that is thrown.
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, this.sessionObject);
		} finally {
			// Each close has its own try, so a failure closing one connection does not skip the
			// other. A connection that was never opened is still null; its close throws
			// NullPointerException, which is caught and printed.
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Sets the paid mark on the given sale records of store nLoja, recording the session user's id
	 * and name with it. Unlike cancelaPagamento, no activity-log entry is written. Returns true
	 * when at least one row changed.
	 */
	public boolean marcaComoPago(final int[] nRegsVendas, final int nLoja) throws RNException {
		Connection conServerDBLogs = null, conUser = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conUser.setAutoCommit(false);

			if (nRegsVendas == null) {
				throw new RNException("Vendas inválidas!", TIPO_LOG.ATIVIDADE, "O nRegsVendas está nulo! (" + this.getClass() + ")", LOG.USUARIO);
			} else if (nRegsVendas.length < 1) {
				throw new RNException("Selecione a(s) venda(s) que deseja marcar como paga(s) antes de continuar!", TIPO_LOG.ATIVIDADE, "O nRegsVendas está vazio! (" + this.getClass() + ")", LOG.USUARIO);
			}

			// Verifica se a loja é válida
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " não está cadastrada! (" + this.getClass() + ")", LOG.USUARIO);
			}

			conUser.setCatalog("vendas");

			VendaCartaoDAO vendaCartaoDAO = new VendaCartaoDAOJDBC(conUser);

			// The DAO receives the user's id and name so it can store who marked each sale.
			int nLinhasAlteradas = vendaCartaoDAO.marcaComoPago(nRegsVendas, sessionObject.getUsuario().getIdUsuario(), sessionObject.getUsuario().getNome(), nLoja);
			boolean retorno;
			if (nLinhasAlteradas > 0) {
				retorno = true;
			} else {
				retorno = false;
			}

			conUser.commit();

			return retorno;
		} catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Report over a chosen set of payment forms. It lists the store's card sales between the
	 * dates, sorts them by sale date and filters them by payment status. When trazerComoPago is
	 * set, it marks the remaining unpaid sales as paid in the database, then shapes the sales into
	 * a synthetic or analytic report and fills the report's header fields.
	 */
	public RelatorioVendasPorCartao geraRelatorioVendasPorCartao(final Date dataInicial, final Date dataFinal, final int nLoja, final String[] formasDePagamento, final SITUACAO_PAGAMENTO situacaoPagamento, final FILTRO_DATA filtroData, final boolean trazerComoPago, final TIPO tipo) throws RNException {
		Connection conServerDBLogs = null, conUser = null, conServerDB = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conServerDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conUser.setAutoCommit(false);

			// Validation must run before the sort, because sorting a null array would throw. The
			// sort reorders the caller's own array, for example {"VISA","AMEX"} becomes
			// {"AMEX","VISA"}, and that sorted array is what the report header stores.
			validaDados(dataInicial, dataFinal, nLoja, formasDePagamento, filtroData, tipo);
			Arrays.sort(formasDePagamento);

			// Verifica se a loja é válida
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " não está cadastrada! (" + this.getClass() + ")", LOG.USUARIO);
			}

			conUser.setCatalog("vendas");

			VendaCartaoDAO vendaCartaoDAO = new VendaCartaoDAOJDBC(conUser);

			// The DAO applies the date range, store and payment forms, and filtroData decides
			// which date of the sale the range is matched against.
			List<VendaCartao> vendas = vendaCartaoDAO.listaVendaCartao(dataInicial, dataFinal, nLoja, formasDePagamento, filtroData);

			// Ordena por data de venda
			vendas.sort((final VendaCartao v1, final VendaCartao v2) -> {
				return v1.getDataVenda().compareTo(v2.getDataVenda());
			});

			// Remove os cartões que não correspondem à situação de pagamento informada
			switch (situacaoPagamento) {
				case PAGOS:
					vendas.removeIf((final VendaCartao v) -> {
						return !v.isPago();
					});
					break;
				case EM_ABERTO:
					vendas.removeIf((final VendaCartao v) -> {
						return v.isPago();
					});
					break;
			}

			// Runs after the status filter, so only sales still in the list are marked. With
			// EM_ABERTO plus trazerComoPago, every listed sale is written as paid and is shown as
			// paid.
			if (trazerComoPago) {
				// Pega os cartões que não estão marcados como pagos
				int[] nRegsParaMarcarComoPago = vendas.stream().filter((final VendaCartao v) -> !v.isPago()).mapToInt((final VendaCartao c) -> c.getnReg()).toArray();

				// The DAO call is skipped when nothing is unpaid, for example after a PAGOS
				// filter.
				if (nRegsParaMarcarComoPago.length > 0) {
					vendaCartaoDAO.marcaComoPago(nRegsParaMarcarComoPago, sessionObject.getUsuario().getIdUsuario(), sessionObject.getUsuario().getNome(), nLoja);
				}

				// One timestamp is shared by every sale updated in memory. The loop updates the
				// in-memory copies so the report shows the new marks without reading the sales
				// again.
				Date dataMarcouPago = new Date();

				// Atualiza todos os cartões como pago
				for (VendaCartao c : vendas) {
					if (!c.isPago()) {
						c.setPago(true);
						c.setIdUsuarioMarcouPago(sessionObject.getUsuario().getIdUsuario());
						c.setNomeUsuarioMarcouPago(sessionObject.getUsuario().getNome());
						c.setDataMarcouPago(dataMarcouPago);
					}
				}
			}

			// The report body is built first, then the header fields shared by both report types
			// are set on it.
			RelatorioVendasPorCartao relatorioVendasPorCartao = aplicaFiltroTipoDeRelatorio(tipo, vendas);
			relatorioVendasPorCartao.setDataFinal(dataFinal);
			relatorioVendasPorCartao.setDataInicial(dataInicial);
			relatorioVendasPorCartao.setLoja(loja);
			relatorioVendasPorCartao.setCartoes(formasDePagamento);
			relatorioVendasPorCartao.setSituacaoPagamento(situacaoPagamento);
			relatorioVendasPorCartao.setFiltroData(filtroData);
			relatorioVendasPorCartao.setTipo(tipo);

			// This commit also makes the marks written at the marcaComoPago call permanent. If
			// building the report throws, this commit is not reached.
			conUser.commit();

			return relatorioVendasPorCartao;
		} catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDB.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Rejects invalid report parameters with an RNException; the first check that fails decides
	 * the message. The date and store checks are delegated to GeneralUtils.validaDatasELoja.
	 */
	private void validaDados(final Date dataInicial, final Date dataFinal, final int nLoja, final String[] formasDePagamento, final FILTRO_DATA filtroData, final TIPO tipo) throws RNException {
		GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, this.getClass());

		if (formasDePagamento == null) {
			throw new RNException("Informe a(s) forma(s) de pagamento!", TIPO_LOG.ATIVIDADE, "O formasDePagamento está nula! (" + this.getClass() + ")", LOG.USUARIO);
		} else if (formasDePagamento.length < 1) {
			throw new RNException("Informe pelo menos uma forma de pagamento!", TIPO_LOG.ATIVIDADE, "O formasDePagamento está vazia! (" + this.getClass() + ")", LOG.USUARIO);
		}

		if (filtroData == null) {
			throw new RNException("Filtro de data inválido!", TIPO_LOG.ATIVIDADE, "O filtroData está nulo! (" + this.getClass() + ")", LOG.USUARIO);
		}

		if (tipo == null) {
			throw new RNException("Informe o tipo do relatório!", TIPO_LOG.ATIVIDADE, "O tipo está nulo! (" + this.getClass() + ")", LOG.USUARIO);
		}
	}

	public RelatorioVendasPorCartao geraRelatorioVendasPorCartao(final Date dataInicial, final Date dataFinal, final int nLoja, final SITUACAO_PAGAMENTO situacaoPagamento, final FILTRO_DATA filtroData, final boolean trazerComoPago, final TIPO tipo) throws RNException {
		Connection conServerDBLogs = null, conUser = null, conServerDB = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conServerDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			conUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conUser.setAutoCommit(false);

			// Same date and store checks as validaDados, without the payment-form ones.
			GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, this.getClass());

			if (filtroData == null) {
				throw new RNException("Filtro de data inválido!", TIPO_LOG.ATIVIDADE, "O filtroData está nulo! (" + this.getClass() + ")", LOG.USUARIO);
			}

			if (tipo == null) {
				throw new RNException("Informe o tipo do relatório!", TIPO_LOG.ATIVIDADE, "O tipo está nulo! (" + this.getClass() + ")", LOG.USUARIO);
			}

			// Verifica se a loja é válida
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " não está cadastrada! (" + this.getClass() + ")", LOG.USUARIO);
			}

			conUser.setCatalog("vendas");

			VendaCartaoDAO vendaCartaoDAO = new VendaCartaoDAOJDBC(conUser);

			// This DAO overload takes no payment-form filter.
			List<VendaCartao> vendas = vendaCartaoDAO.listaVendaCartao(dataInicial, dataFinal, nLoja, filtroData);

			// Ordena por data de venda
			vendas.sort((final VendaCartao v1, final VendaCartao v2) -> {
				return v1.getDataVenda().compareTo(v2.getDataVenda());
			});

			// Remove os cartões que não correspondem à situação de pagamento informada
			switch (situacaoPagamento) {
				case PAGOS:
					vendas.removeIf((final VendaCartao v) -> {
						return !v.isPago();
					});
					break;
				case EM_ABERTO:
					vendas.removeIf((final VendaCartao v) -> {
						return v.isPago();
					});
					break;
			}

			if (trazerComoPago) {
				// Pega os cartões que não estão marcados como pagos
				int[] nRegsParaMarcarComoPago = vendas.stream().filter((final VendaCartao v) -> !v.isPago()).mapToInt((final VendaCartao c) -> c.getnReg()).toArray();

				if (nRegsParaMarcarComoPago.length > 0) {
					vendaCartaoDAO.marcaComoPago(nRegsParaMarcarComoPago, sessionObject.getUsuario().getIdUsuario(), sessionObject.getUsuario().getNome(), nLoja);
				}

				Date dataMarcouPago = new Date();

				// Atualiza todos os cartões como pago
				for (VendaCartao c : vendas) {
					if (!c.isPago()) {
						c.setPago(true);
						c.setIdUsuarioMarcouPago(sessionObject.getUsuario().getIdUsuario());
						c.setNomeUsuarioMarcouPago(sessionObject.getUsuario().getNome());
						c.setDataMarcouPago(dataMarcouPago);
					}
				}
			}

			RelatorioVendasPorCartao relatorioVendasPorCartao = aplicaFiltroTipoDeRelatorio(tipo, vendas);
			relatorioVendasPorCartao.setDataFinal(dataFinal);
			relatorioVendasPorCartao.setDataInicial(dataInicial);
			relatorioVendasPorCartao.setLoja(loja);
			// A fixed label replaces the payment-form list, because no forms were chosen.
			relatorioVendasPorCartao.setCartoes(new String[] { "TODOS" });
			relatorioVendasPorCartao.setSituacaoPagamento(situacaoPagamento);
			relatorioVendasPorCartao.setFiltroData(filtroData);
			relatorioVendasPorCartao.setTipo(tipo);

			conUser.commit();

			return relatorioVendasPorCartao;
		} catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDB.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Turns the filtered sales into the report subtype chosen by tipo. SINTETICO groups the sales
	 * by card and finalizadora type; ANALITICO keeps the flat list.
	 */
	private RelatorioVendasPorCartao aplicaFiltroTipoDeRelatorio(final TIPO tipo, final List<VendaCartao> vendas) throws RNException {
		RelatorioVendasPorCartao relatorioVendasPorCartao;
		// Aplica o filtro conforme o tipo
		switch (tipo) {
			case SINTETICO:
				// Cria um distinct dos cartões
				String[] cartoes = vendas.stream().map((final VendaCartao v) -> {
					return v.getCartao().toUpperCase() + " - " + GeneralUtils.intToTipoFinalizadora(v.getTipo());
				}).distinct().sorted((String a, String b) -> {
					return a.compareToIgnoreCase(b);
				}).toArray((int i) -> {
					return new String[i];
				});

				// The LinkedHashMap keeps the sorted key order. Creating every list first lets the
				// get below always find a list, as long as the key expression there matches the
				// one above exactly.
				Map<String, List<VendaCartao>> map = new LinkedHashMap<>();

				for (String cartao : cartoes) {
					map.put(cartao, new ArrayList<>());
				}

				// Sales are appended in the date order set by the caller, so each group is
				// chronological.
				vendas.forEach((final VendaCartao v) -> map.get(v.getCartao().toUpperCase() + " - " + GeneralUtils.intToTipoFinalizadora(v.getTipo())).add(v));

				RelatorioVendasPorCartaoSintetico relatorioVendasPorCartaoSintetico = new RelatorioVendasPorCartaoSintetico();
				relatorioVendasPorCartaoSintetico.setVendasCartao(map);
				relatorioVendasPorCartao = relatorioVendasPorCartaoSintetico;
				break;
			case ANALITICO:
				// Retorna a lista completa
				RelatorioVendasPorCartaoAnalitico relatorioVendasPorCartaoAnalitico = new RelatorioVendasPorCartaoAnalitico();
				// The report receives the caller's list itself, already sorted, filtered and
				// possibly marked paid.
				relatorioVendasPorCartaoAnalitico.setVendasCartao(vendas);
				relatorioVendasPorCartao = relatorioVendasPorCartaoAnalitico;
				break;
			// Reached for any TIPO value other than these two. A null tipo is rejected earlier by
			// both report methods; a switch on null would otherwise throw NullPointerException.
			default:
				throw new RNException("Informe o tipo do relatório!", TIPO_LOG.ATIVIDADE, "Tipo de relatório (" + tipo + ") inválido. (" + this.getClass() + ")", LOG.USUARIO);
		}
		return relatorioVendasPorCartao;
	}
}
