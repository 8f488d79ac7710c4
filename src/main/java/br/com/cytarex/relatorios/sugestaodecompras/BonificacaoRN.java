/*
 * For each item in a list, fetches the record that buscaUltimaBonificacao returns for its barcode,
 * store nLoja and dataLimite, and copies it into an Entrada keyed by barcode. It is a Callable, so
 * it can run on an executor. It must be built with the four-argument constructor, because the
 * one-argument constructor leaves itens null and call() then fails at once. Each call opens its
 * own connection to the client's "central" database and closes it in finally.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CompraProdutosDAO;
import br.com.cytarex.dao.CompraProdutosDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CompraProdutos;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BonificacaoRN implements Callable<Map<String, Entrada>> {

	private SessionObject sessionObject;
	private List<ItemSugestaoDeCompras> itens;
	private int nLoja;
	private LocalDate dataLimite;

	public BonificacaoRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public BonificacaoRN(SessionObject sessionObject, List<ItemSugestaoDeCompras> itens, int nLoja,
			LocalDate dataLimite) {
		this.sessionObject = sessionObject;
		this.itens = itens;
		this.nLoja = nLoja;
		this.dataLimite = dataLimite;
	}

	@Override
	public Map<String, Entrada> call() throws Exception {
		Connection conDBUser = null;
		try {
			if (itens == null)
				throw new Exception("Itens inválido!");

			// If the null check above throws, conDBUser is still null here, so close() in finally
			// fails; that catch only prints a message, and the original exception still
			// propagates.
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
					"central"));

			CompraProdutosDAO compraProdutosDAO = new CompraProdutosDAOJDBC(conDBUser);
			Map<String, Entrada> map = new HashMap<String, Entrada>();
			for (ItemSugestaoDeCompras item : itens) {
				// A null result means no record was found, and the item is left out of the map.
				// Keys come from cp rather than item, so two items with the same barcode end up as
				// one entry, and the later put wins.
				CompraProdutos cp = compraProdutosDAO.buscaUltimaBonificacao(item.getCodigoBarra(), dataLimite, nLoja);
				if (cp != null) {
					Entrada entrada = new Entrada();
					entrada.setCusto(cp.getCusto());
					entrada.setDataEntrada(GeneralUtils.dateToLocalDate(cp.getDataEntrada()));
					entrada.setEntradaEstoque(cp.getQtdEntradaEstoque());
					entrada.setnCompra(cp.getnCompra());
					entrada.setnNota(cp.getnNota());
					entrada.setPreco(cp.getPreco());
					entrada.setQtd(cp.getQtd());
					entrada.setQtdEmb(cp.getQtdEmb());
					entrada.setTotal(cp.getTotal());
					entrada.setUnd(cp.getUnid());
					map.put(cp.getCodigoBarra(), entrada);
				}
			}

			return map;
		} catch (DAOException daoException) {
			daoException.printStackTrace();
			throw daoException;
		} catch (ConnectionException connectionException) {
			connectionException.printStackTrace();
			throw connectionException;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception;
		} finally {
			try {
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

}
