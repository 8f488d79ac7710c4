/*
 * Builds the purchase-detail report for one item at one store over a date range. gera opens a
 * logging connection and the company's "central" database connection, validates the input, and
 * checks that the store and item exist. It then reads the item's purchases and its EstoqueN
 * through DAOs that share the second connection, and assembles a
 * RelatorioDetalhesComprasVendasItem. DAO, connection and rule exceptions are passed to
 * ExceptionUtils along with the logging connection, and whatever that returns is thrown. Both
 * connections are closed whatever the outcome.
 */
package br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.EstoqueNDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.EstoqueN;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

public class DetalharComprasEVendasItemNoPeriodoRN {
	private SessionObject sessionObject;

	public DetalharComprasEVendasItemNoPeriodoRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public RelatorioDetalhesComprasVendasItem gera(Date dataInicial, Date dataFinal, String codOuDesc, Integer nLoja)
			throws RNException {
		Connection conServerDBLogs = null;
		Connection conDBUsuario = null;

		try {
			// The logging connection is opened first so that a failure opening the user database,
			// and any validation error raised after it, can still be handled with it. If this call
			// itself fails, the handler receives null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			conDBUsuario = ConnectionFactory.getDBConnection(
					Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));

			validaDados(dataInicial, dataFinal, codOuDesc, nLoja);

			SefContribuinteDAOJDBC sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUsuario);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
						"A loja " + nLoja + " para " + this.getClass() + " não existe!", LOG.USUARIO);
			}

			ItemDAO itemDAO = new ItemDAOJDBC(conDBUsuario);
			Item item = null;
			// When GeneralUtils.soNumero accepts the text, it is looked up as a barcode; otherwise
			// it is looked up as a description. Later queries use the barcode of the item found,
			// so a description search ends up filtering by that item's barcode.
			if (GeneralUtils.soNumero(codOuDesc)) {
				item = itemDAO.buscaPorCodigoBarra(codOuDesc);
			} else {
				item = itemDAO.buscaPorDescricao(codOuDesc);
			}
			if (item == null) {
				throw new RNException("Item não encontrado!", TIPO_LOG.ATIVIDADE,
						"O item com codigo barras ou descricao igual a " + codOuDesc + " não existe!", LOG.USUARIO);
			}

			CompraItemDAO compraItemDAO = new CompraItemDAOJDBC(conDBUsuario);
			ArrayList<CompraItem> compras = compraItemDAO.listaPorItemPeriodoRecebimentoELoja(item.getCodigoBarra(),
					dataInicial, dataFinal, nLoja);

			EstoqueNDAOJDBC estoqueNDAO = new EstoqueNDAOJDBC(conDBUsuario);
			// EstoqueN is stored as returned, and the report's toJson accepts a null EstoqueN.
			EstoqueN estoqueN = estoqueNDAO.buscaPorCodigoBarrasELoja(item.getCodigoBarra(), nLoja);

			RelatorioDetalhesComprasVendasItem relatorio = new RelatorioDetalhesComprasVendasItem();
			relatorio.setLoja(loja);
			relatorio.setItem(item);
			relatorio.setDataInicial(dataInicial);
			relatorio.setDataFinal(dataFinal);
			relatorio.setCompras(compras);
			relatorio.setEstoqueN(estoqueN);

			return relatorio;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			// Each close has its own try, so a failure closing one connection, or a connection
			// left null because opening it failed, still lets the other one be closed.
			try {
				conDBUsuario.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}

			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Rejects a codOuDesc that is null, empty or longer than 50 characters, a null date or store,
	 * and a start date after the end date. Equal dates pass, so a one-day range is valid. The
	 * checks run in this order, so only the first failing rule is reported.
	 */
	private void validaDados(Date dataInicial, Date dataFinal, String codOuDesc, Integer nLoja) throws RNException {
		if (codOuDesc == null || codOuDesc.isEmpty() || codOuDesc.length() > 50) {
			throw new RNException("Código de barras ou descrição é inválido!", TIPO_LOG.ATIVIDADE,
					"Código de barras ou descrição para " + " " + this.getClass()
							+ " "
							+ " mais vendidos é nulo ou vazio!",
					LOG.USUARIO);
		}

		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + " "
					+ this.getClass() + " " + " mais vendidos é nula!", LOG.USUARIO);
		}

		if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + " "
					+ this.getClass() + " " + " mais vendidos é nula!", LOG.USUARIO);
		}

		if (dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE,
					"A inicial para " + " " + this.getClass() + " " + " é posterior a data final!", LOG.USUARIO);
		}

		if (nLoja == null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
					"O nLoja para " + " " + this.getClass() + " " + " é nulo!", LOG.USUARIO);
		}
	}
}
