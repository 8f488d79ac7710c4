/*
 * Business rules for purchase orders: creating an order with its products, sellers and bonus,
 * reading a single order or a page of orders, adding, editing and removing order products, and
 * cancelling. Every public operation that touches a database opens two connections: one to the
 * client "central" database chosen by the session's company, and one to the system database where
 * activity logs are written. Both are closed in a finally block. Failures are turned into
 * RNException by ExceptionUtils, which also receives the log connection and the session. Methods
 * that write several rows turn off auto-commit on the client connection. They commit only after
 * every step, including the log insert, has succeeded.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.BonificacaoPedidoCompraDAO;
import br.com.cytarex.dao.BonificacaoPedidoCompraDAOJDBC;
import br.com.cytarex.dao.DataBasePage;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.PedidoCompraDAO;
import br.com.cytarex.dao.PedidoCompraDAOJDBC;
import br.com.cytarex.dao.ProdutoBonificacaoPedidoCompraDAO;
import br.com.cytarex.dao.ProdutoBonificacaoPedidoCompraDAOJDBC;
import br.com.cytarex.dao.ProdutoPedidoCompraDAO;
import br.com.cytarex.dao.ProdutoPedidoCompraDAOJDBC;
import br.com.cytarex.dao.VendedorDAO;
import br.com.cytarex.dao.VendedorDAOJDBC;
import br.com.cytarex.dao.VendedorPedidoCompraDAO;
import br.com.cytarex.dao.VendedorPedidoCompraDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.modelo.ProdutoBonificacaoPedidoCompra;
import br.com.cytarex.modelo.ProdutoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.modelo.VendedorPedidoCompra;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * All public methods share one shape: open both connections, do the work, map each exception type
 * through its own ExceptionUtils handler, and close both connections in the finally block. A
 * change to this shape should be made in every method.
 */
public class PedidoCompraRN {

	/**
	 * Session state read by every method. The company picks the client database configuration and
	 * is stored in log entries, the user id is stored in log entries, and the whole object is
	 * handed to the ExceptionUtils handlers.
	 */
	private SessionObject sessionObject;

	/**
	 * The instance holds no connection between calls. Each method opens and closes its own
	 * connections, so the only state kept across calls is the session passed here.
	 */
	public PedidoCompraRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Marks the order as cancelled through the DAO and records an activity log entry naming the
	 * order id. The cancellation is committed only after the log entry has been inserted on the
	 * system connection.
	 */
	public void cancelaPedido(Long idPedidoCompra) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// Auto-commit is turned off so that the cancellation stays uncommitted until the
			// commit below. If the log insert throws, the commit is never reached.
			conDBUser.setAutoCommit(false);

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			pedidoCompraDAO.cancela(idPedidoCompra);

			// The constructor arguments are, in order: log type, company id, user id, the readable
			// description, the current time, and a second text that also carries the class name.
			LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), new StringBuilder("Cancelou o pedido de compra ").append(idPedidoCompra).append("!").toString(), new Date(), new StringBuilder("Cancelamento pedido compra ").append(idPedidoCompra).append("! ").append(getClass()).toString());
			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			logUsuarioDAO.inserir(logUsuario);
			// Comes after the log insert, so an order is never committed as cancelled by this
			// method without its log entry having been inserted first.
			conDBUser.commit();

		} catch (DAOException daoException) {
			// Each exception type has its own handler, and each handler returns the RNException
			// that is thrown. Any other exception, including an RNException raised inside the try,
			// falls to the generic Exception branch.
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			// If opening a connection failed, the variable is still null, and the exception from
			// calling close on it is caught here as well. Closing problems are only printed to
			// standard error and never replace the outcome of the try block.
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Deletes one order product and logs which barcode was removed from which order, then commits
	 * the deletion on the client connection.
	 */
	public void excluiProdutoPedidoCompra(Long idProdutoPedidoCompra) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);

			ProdutoPedidoCompraDAO produtoPedidoCompraDAO = new ProdutoPedidoCompraDAOJDBC(conDBUser);
			// The product is read before it is removed, because its barcode and order id are
			// needed for the log text after the row is gone.
			ProdutoPedidoCompra produtoPedidoCompra = produtoPedidoCompraDAO.buscaPorId(idProdutoPedidoCompra);

			produtoPedidoCompraDAO.remove(idProdutoPedidoCompra);

			LogUsuarioDAOJDBC logUsuarioDAOJDBC = new LogUsuarioDAOJDBC(conServerDBLogs);

			LogUsuario logUsuario = new LogUsuario();
			logUsuario.setDataRegistro(new Date());
			// The description and the stack text are built from the same barcode and order number,
			// so both fields hold identical strings.
			logUsuario.setDescricao(new StringBuilder("Removeu o item ").append(produtoPedidoCompra.getCodigoBarra()).append(" do pedido número ").append(produtoPedidoCompra.getIdPedidoCompra()).toString());
			logUsuario.setEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			logUsuario.setPilha(new StringBuilder("Removeu o item ").append(produtoPedidoCompra.getCodigoBarra()).append(" do pedido número ").append(produtoPedidoCompra.getIdPedidoCompra()).toString());
			logUsuario.setTipo_log(TIPO_LOG.ATIVIDADE);
			logUsuario.setUsuario(sessionObject.getUsuario().getIdUsuario());

			logUsuarioDAOJDBC.inserir(logUsuario);
			// The deletion is committed only after the log entry has been written, as in
			// cancelaPedido.
			conDBUser.commit();

		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Updates an order's header after validation and returns the object produced by the DAO's
	 * update. No log entry is written, and auto-commit is left as the connection factory sets it.
	 */
	public PedidoCompra atualiza(PedidoCompra pedidoCompra) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// validaPedido rejects a null order, supplier or status first. The id check comes
			// after it, so a null order never reaches getIdPedidoCompra. Both null and 0 are
			// treated as a missing id. These RNExceptions are handled by the generic Exception
			// branch below.
			validaPedido(pedidoCompra);
			if (pedidoCompra.getIdPedidoCompra() == null || pedidoCompra.getIdPedidoCompra() == 0) {
				throw new RNException("Pedido inválido", TIPO_LOG.ATIVIDADE, new StringBuilder("Id do Pedido informado é nulo (").append(getClass()).append(")").toString(), LOG.USUARIO);
			}

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			// The caller receives the DAO's returned object, not the instance that was passed in.
			pedidoCompra = pedidoCompraDAO.atualiza(pedidoCompra);

			return pedidoCompra;

		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Loads a single order by id through the DAO and returns the DAO's result unchanged. Nothing
	 * is written, so no commit takes place.
	 */
	public PedidoCompra detalhaPedidoCompra(Long idPedidoCompra) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			return pedidoCompraDAO.buscaPorId(idPedidoCompra);

		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Returns one page of orders that are not cancelled. Each order on the page has its products
	 * and its distinct sellers filled in, with the skip and limit values passed straight to the
	 * DAO.
	 */
	public DataBasePage<PedidoCompra> listaComPaginacao(int skip, int limit) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {

			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			// The trailing true is passed through to the DAO as the method's third argument.
			DataBasePage<PedidoCompra> pedidos = pedidoCompraDAO.listaPedidosNaoCanceladosPaginadoDescLazy(skip, limit, true);

			// Collects the ids of the orders on this page so that their products can be fetched
			// with a single query instead of one query per order.
			long[] idsPedidosCompra = pedidos.getEntities().parallelStream().mapToLong(pedido -> pedido.getIdPedidoCompra()).toArray();

			ProdutoPedidoCompraDAO produtoPedidoCompraDAO = new ProdutoPedidoCompraDAOJDBC(conDBUser);
			// When the page is empty, the id array has length 0, the batch query is skipped, and
			// an empty list is used instead.
			List<ProdutoPedidoCompra> produtosDosPedidos = idsPedidosCompra.length > 0 ? produtoPedidoCompraDAO.listaPorIdsPedidosCompra(idsPedidosCompra) : new ArrayList<>();

			VendedorPedidoCompraDAO vendedorPedidoCompraDAO = new VendedorPedidoCompraDAOJDBC(conDBUser);
			VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);
			for (PedidoCompra p : pedidos.getEntities()) {

				// Each order scans the whole batch for products whose order id matches. For
				// example, for a batch with products of orders 5, 5 and 8, order 5 gets two
				// products and order 8 gets one.
				p.setProdutos(produtosDosPedidos.parallelStream().filter(prod -> prod.getIdPedidoCompra().equals(p.getIdPedidoCompra())).collect(Collectors.toList()));

				// Unlike products, seller links are queried once per order on the page.
				List<VendedorPedidoCompra> vendedoresNoPedido = vendedorPedidoCompraDAO.listaPorPedido(p.getIdPedidoCompra());

				// The same seller can be linked more than once, so the ids are de-duplicated
				// before the lookup. For example, links to sellers 7, 7 and 9 become [7, 9].
				long[] idsVendedores = vendedoresNoPedido.parallelStream().mapToLong(v -> v.getIdVendedor()).distinct().toArray();

				p.setVendedores(vendedorDAO.listaPorIds(idsVendedores));
			}

			return pedidos;

		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Validates a batch of edited order products and writes only those whose values differ from
	 * the stored ones. It logs each written product and commits everything together. The returned
	 * list holds the DAO results for the written products only and can be empty.
	 */
	public List<ProdutoPedidoCompra> atualizaItens(List<ProdutoPedidoCompra> produtos) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// With auto-commit off, an exception on any product discards this call's earlier
			// updates, because the commit at the end is never reached.
			conDBUser.setAutoCommit(false);

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			PedidoCompra pedidoCompra;
			Map<Long, PedidoCompra> pedidos = new HashMap<>();

			// Each distinct order is loaded once. For example, products of orders 10, 10 and 12
			// give [10, 12], so there are two buscaPorId calls, and the map serves later lookups.
			List<Long> idsPedidosAfetados = produtos.stream().mapToLong(p -> p.getIdPedidoCompra()).distinct().boxed().collect(Collectors.toList());
			for (Long idPedidoCompra : idsPedidosAfetados) {
				pedidoCompra = pedidoCompraDAO.buscaPorId(idPedidoCompra);

				// An order id that cannot be found stops the whole batch before any product is
				// validated or written.
				if (pedidoCompra == null) {
					throw new RNException("Pedido de compra inválido!", TIPO_LOG.ATIVIDADE, new StringBuilder("Não foi possível localizar o pedido de compra ").append(idPedidoCompra).append(" para (atualizaItens) ").append(getClass()).toString(), LOG.USUARIO);
				}

				pedidos.put(idPedidoCompra, pedidoCompra);
			}

			ProdutoPedidoCompraDAO produtoPedidoCompraDAO = new ProdutoPedidoCompraDAOJDBC(conDBUser);
			List<ProdutoPedidoCompra> produtosAtualizados = new ArrayList<>();
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			Item item;
			ProdutoPedidoCompra produtoPedidoCompraAntigo;
			// Products are handled in input order. A product that fails validation stops the loop
			// after earlier products may already have been updated on the uncommitted connection.
			for (ProdutoPedidoCompra produtoPedidoCompra : produtos) {

				// The fields are checked in a fixed order: cost per package, package type, desired
				// quantity, quantity per package, total units, cost per unit. Only the first
				// failing rule is reported. Numeric fields must be non-null and strictly greater
				// than zero.
				if (produtoPedidoCompra.getCustoPorEmbalagem() == null || produtoPedidoCompra.getCustoPorEmbalagem().doubleValue() <= 0) {
					// The item is looked up only to put its abbreviation in the message shown to
					// the user.
					item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());
					throw new RNException(new StringBuilder("Custo do item ").append(item.getAbreviacao()).append(" não pode ser 0,00 ").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Custo informado para o item ").append(produtoPedidoCompra.getCodigoBarra()).append(" é menor ou igual a 0,00! ").append(getClass()).toString(), LOG.USUARIO);

				} else if (produtoPedidoCompra.getEmbalagem() == null) {
					item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());
					throw new RNException(new StringBuilder("Informe o tipo de embalagem do item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Tipo de embalagem não informado para o item ").append(produtoPedidoCompra.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

				} else if (produtoPedidoCompra.getQtdDesejada() == null || produtoPedidoCompra.getQtdDesejada().doubleValue() <= 0) {
					item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());
					throw new RNException(new StringBuilder("Informe o a quantidade para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Quantidade não informada para o item ").append(produtoPedidoCompra.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

				} else if (produtoPedidoCompra.getQtdPorEmbalagem() == null || produtoPedidoCompra.getQtdPorEmbalagem().doubleValue() <= 0) {
					item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());
					throw new RNException(new StringBuilder("Informe o a quantidade por embalagem para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Quantidade por embalagem não informada para o item ").append(produtoPedidoCompra.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

				} else if (produtoPedidoCompra.getTotalUnidadesDesejadas() == null || produtoPedidoCompra.getTotalUnidadesDesejadas().doubleValue() <= 0) {
					item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());
					throw new RNException(new StringBuilder("Total de unidades inválida para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Total de unidades inválida para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

				} else if (produtoPedidoCompra.getCustoPorUnidade() == null || produtoPedidoCompra.getCustoPorUnidade().doubleValue() <= 0) {
					item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());
					throw new RNException(new StringBuilder("Custo por unidade inválido para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Custo por unidade inválido para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);
				}

				// The order is always present in the map, because every product's order id was
				// loaded in the first loop.
				pedidoCompra = pedidos.get(produtoPedidoCompra.getIdPedidoCompra());

				// The stored version is matched by product id within the loaded order. Each
				// incoming product is expected to already belong to that order, because the
				// comparison below reads the stored values.
				produtoPedidoCompraAntigo = pedidoCompra.getProdutos().stream().filter(p -> p.getIdProdutoPedidoCompra().equals(produtoPedidoCompra.getIdProdutoPedidoCompra())).findFirst().orElse(null);
				// An unchanged product is skipped. It is not written, not logged and not returned.
				if (verificaAlteracaoInformacoesPedido(produtoPedidoCompraAntigo, produtoPedidoCompra)) {
					produtosAtualizados.add(produtoPedidoCompraDAO.atualizaDadosDePedido(produtoPedidoCompra));
				}
			}

			LogUsuarioDAOJDBC logUsuarioDAOJDBC = new LogUsuarioDAOJDBC(conServerDBLogs);

			// One log entry is written per updated product, on the system connection, before the
			// client changes are committed.
			for (ProdutoPedidoCompra produtoPedidoCompra : produtosAtualizados) {
				LogUsuario logUsuario = new LogUsuario();
				logUsuario.setDataRegistro(new Date());
				logUsuario.setDescricao(new StringBuilder("Atualizou os dados do item ").append(produtoPedidoCompra.getCodigoBarra()).append(" do pedido número ").append(produtoPedidoCompra.getIdPedidoCompra()).toString());
				logUsuario.setEmpresa(sessionObject.getEmpresa().getIdEmpresa());
				logUsuario.setPilha(new StringBuilder("Atualizou os dados do item ").append(produtoPedidoCompra.getCodigoBarra()).append(" do pedido número ").append(produtoPedidoCompra.getIdPedidoCompra()).toString());
				logUsuario.setTipo_log(TIPO_LOG.ATIVIDADE);
				logUsuario.setUsuario(sessionObject.getUsuario().getIdUsuario());

				logUsuarioDAOJDBC.inserir(logUsuario);
			}

			// Reached only when every product passed validation and every update and log insert
			// succeeded.
			conDBUser.commit();
			return produtosAtualizados;

		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Returns true as soon as one field differs between the stored and the edited product, checked
	 * in this order: package type, cost per package, cost per unit, desired quantity, quantity per
	 * package, total units. The first difference found is printed to standard error.
	 */
	private boolean verificaAlteracaoInformacoesPedido(ProdutoPedidoCompra produtoPedidoCompraAntigo, ProdutoPedidoCompra produtoPedidoCompra) {

		// The package type is compared with equals on the edited value. The caller has already
		// rejected a null package type on the edited product.
		if (!produtoPedidoCompra.getEmbalagem().equals(produtoPedidoCompraAntigo.getEmbalagem())) {
			System.err.println(new StringBuilder("EMB: ").append(produtoPedidoCompraAntigo.getEmbalagem()).append(" != ").append(produtoPedidoCompra.getEmbalagem()).toString());
			return true;

		} else if (produtoPedidoCompra.getCustoPorEmbalagem().doubleValue() != produtoPedidoCompraAntigo.getCustoPorEmbalagem().doubleValue()) {
			System.err.println(new StringBuilder("CUSTO EMB: ").append(produtoPedidoCompraAntigo.getCustoPorEmbalagem()).append(" != ").append(produtoPedidoCompra.getCustoPorEmbalagem()).toString());
			return true;

		} else if (produtoPedidoCompra.getCustoPorUnidade().doubleValue() != produtoPedidoCompraAntigo.getCustoPorUnidade().doubleValue()) {
			System.err.println(new StringBuilder("CUSTO UN: ").append(produtoPedidoCompraAntigo.getCustoPorUnidade()).append(" != ").append(produtoPedidoCompra.getCustoPorUnidade()).toString());
			return true;

		} else if (produtoPedidoCompra.getQtdDesejada().doubleValue() != produtoPedidoCompraAntigo.getQtdDesejada().doubleValue()) {
			System.err.println(new StringBuilder("QTD DESE: ").append(produtoPedidoCompraAntigo.getQtdDesejada()).append(" != ").append(produtoPedidoCompra.getQtdDesejada()).toString());
			return true;

		} else if (produtoPedidoCompra.getQtdPorEmbalagem().doubleValue() != produtoPedidoCompraAntigo.getQtdPorEmbalagem().doubleValue()) {
			System.err.println(new StringBuilder("QTD EMB: ").append(produtoPedidoCompraAntigo.getQtdPorEmbalagem()).append(" != ").append(produtoPedidoCompra.getQtdPorEmbalagem()).toString());
			return true;

		} else if (produtoPedidoCompra.getTotalUnidadesDesejadas().doubleValue() != produtoPedidoCompraAntigo.getTotalUnidadesDesejadas().doubleValue()) {
			System.err.println(new StringBuilder("TOT UN: ").append(produtoPedidoCompraAntigo.getTotalUnidadesDesejadas()).append(" != ").append(produtoPedidoCompra.getTotalUnidadesDesejadas()).toString());
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Adds one product to an existing order. It fills in the canonical codes and the description
	 * from the item register, rejects duplicates and invalid values, and returns what the DAO's
	 * insert returns. No log entry is written.
	 */
	public ProdutoPedidoCompra adicionaItem(ProdutoPedidoCompra produtoPedidoCompra) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			// The order is loaded first, because its product list drives both the store number and
			// the duplicate check below.
			PedidoCompra pedidoCompra = pedidoCompraDAO.buscaPorId(produtoPedidoCompra.getIdPedidoCompra());

			if (pedidoCompra == null) {
				throw new RNException("Pedido de compra inválido!", TIPO_LOG.ATIVIDADE, new StringBuilder("Não foi possível localizar o pedido de compra ").append(produtoPedidoCompra.getIdPedidoCompra()).append("! ").append(getClass()).toString(), LOG.USUARIO);
			}

			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			Item item;
			// The barcode takes precedence. The internal code is used only when no barcode was
			// given, and a product with neither code is rejected.
			if (produtoPedidoCompra.getCodigoBarra() != null) {

				item = itemDAO.buscaPorCodigoBarra(produtoPedidoCompra.getCodigoBarra());

			} else if (produtoPedidoCompra.getCodigoInterno() != null) {

				item = itemDAO.buscaPorNInterno(produtoPedidoCompra.getCodigoInterno());

			} else {
				throw new RNException("Produto inválido!", TIPO_LOG.ATIVIDADE, new StringBuilder("Não foi informado nem o codBarras nem o nInterno do produto! ").append(getClass()).toString(), LOG.USUARIO);
			}

			// Both codes are overwritten with the item's own values. This way the duplicate check
			// below always compares barcodes, even when the caller supplied only the internal
			// code.
			produtoPedidoCompra.setCodigoBarra(item.getCodigoBarra());
			produtoPedidoCompra.setCodigoInterno(item.getnInterno());
			// The store number is copied from the first product already in the order. When the
			// order holds no product, the store number given with the new product is kept.
			if (!pedidoCompra.getProdutos().isEmpty()) {
				produtoPedidoCompra.setnLoja(pedidoCompra.getProdutos().get(0).getnLoja());
			}
			// The description always comes from the item register, whatever the caller sent.
			produtoPedidoCompra.setDescricao(item.getDescricao());

			// A product is a duplicate when any product already in the order has the same barcode.
			// Duplicates are checked before the value rules, so a duplicate with an invalid cost
			// reports the duplicate.
			if (pedidoCompra.getProdutos().stream().filter(p -> p.getCodigoBarra().equals(produtoPedidoCompra.getCodigoBarra())).findFirst().orElse(null) != null) {
				throw new RNException(new StringBuilder("O item ").append(item.getAbreviacao()).append(" já pertence ao pedido!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("O item ").append(item.getCodigoBarra()).append(" já pertence ao pedido ").append(pedidoCompra.getIdPedidoCompra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

			} else if (produtoPedidoCompra.getCustoPorEmbalagem() == null || produtoPedidoCompra.getCustoPorEmbalagem().doubleValue() <= 0) {
				throw new RNException(new StringBuilder("Custo do item ").append(item.getAbreviacao()).append(" não pode ser 0,00 ").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Custo informado para o item ").append(item.getCodigoBarra()).append(" é menor ou igual a 0,00! ").append(getClass()).toString(), LOG.USUARIO);

			} else if (produtoPedidoCompra.getEmbalagem() == null) {
				throw new RNException(new StringBuilder("Informe o tipo de embalagem do item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Tipo de embalagem não informado para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

			} else if (produtoPedidoCompra.getQtdDesejada() == null || produtoPedidoCompra.getQtdDesejada().doubleValue() <= 0) {
				throw new RNException(new StringBuilder("Informe o a quantidade para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Quantidade não informada para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

			} else if (produtoPedidoCompra.getQtdPorEmbalagem() == null || produtoPedidoCompra.getQtdPorEmbalagem().doubleValue() <= 0) {
				throw new RNException(new StringBuilder("Informe o a quantidade por embalagem para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Quantidade por embalagem não informada para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

			} else if (produtoPedidoCompra.getTotalUnidadesDesejadas() == null || produtoPedidoCompra.getTotalUnidadesDesejadas().doubleValue() <= 0) {
				throw new RNException(new StringBuilder("Total de unidades inválida para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Total de unidades inválida para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);

			} else if (produtoPedidoCompra.getCustoPorUnidade() == null || produtoPedidoCompra.getCustoPorUnidade().doubleValue() <= 0) {
				throw new RNException(new StringBuilder("Custo por unidade inválido para o item ").append(item.getAbreviacao()).append("!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("Custo por unidade inválido para o item ").append(item.getCodigoBarra()).append("! ").append(getClass()).toString(), LOG.USUARIO);
			}

			ProdutoPedidoCompraDAO produtoPedidoCompraDAO = new ProdutoPedidoCompraDAOJDBC(conDBUser);
			// Written on a connection whose auto-commit was not changed here, unlike the multi-row
			// methods.
			return produtoPedidoCompraDAO.adiciona(produtoPedidoCompra);

		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Creates an order in one transaction. The steps are: insert the header, insert its products,
	 * link its sellers, insert the bonus, insert the bonus products. It then returns the order as
	 * reloaded from the database after the product inserts. The bonus must not be null, because
	 * its order id is set unconditionally.
	 */
	public PedidoCompra criaPedido(PedidoCompra pedidoCompra, BonificacaoPedidoCompra bonificacao) throws RNException {

		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Validation runs before auto-commit is turned off and before any write. A null status
			// therefore never reaches the switch below, and a null supplier code never reaches the
			// supplier lookup.
			validaPedido(pedidoCompra);
			conDBUser.setAutoCommit(false);

			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);
			LocalDateTime agora = LocalDateTime.now();
			// The status decides which timestamps are set. For example, an order created as
			// CONSTRUIDO gets the same instant as both its in-construction date and its
			// constructed date, while any other status besides EM_CONSTRUCAO gets neither.
			switch (pedidoCompra.getStatus()) {

				case EM_CONSTRUCAO:
					pedidoCompra.setDataEmConstrucao(agora);
					break;

				case CONSTRUIDO:
					pedidoCompra.setDataEmConstrucao(agora);
					pedidoCompra.setDataConstruido(agora);
					break;
				default:
					break;
			}

			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
			// The supplier name is copied onto the order from the supplier register, so any name
			// sent by the caller is replaced.
			pedidoCompra.setNomeFornecedor(fornecedorDAO.buscaPorCodFornecedor(pedidoCompra.getCodFornecedor()).getNome());

			// The products and sellers are read before the insert, because pedidoCompra is then
			// reassigned to the object the DAO returns, and the lists passed in are what get
			// stored.
			List<ProdutoPedidoCompra> produtos = pedidoCompra.getProdutos();
			List<Vendedor> vendedores = pedidoCompra.getVendedores();

			pedidoCompra = pedidoCompraDAO.adiciona(pedidoCompra);

			ProdutoPedidoCompraDAO produtoPedidoCompraDAO = new ProdutoPedidoCompraDAOJDBC(conDBUser);
			for (ProdutoPedidoCompra produtoPedidoCompra : produtos) {
				// Each product receives the id generated for the new order before it is inserted.
				produtoPedidoCompra.setIdPedidoCompra(pedidoCompra.getIdPedidoCompra());

				produtoPedidoCompraDAO.adiciona(produtoPedidoCompra);
			}

			// The order is reloaded after its products are inserted. The seller checks and the
			// returned value use this reloaded object.
			pedidoCompra = pedidoCompraDAO.buscaPorId(pedidoCompra.getIdPedidoCompra());

			if (vendedores != null && !vendedores.isEmpty()) {
				VendedorPedidoCompraDAO vendedorPedidoCompraDAO = new VendedorPedidoCompraDAOJDBC(conDBUser);
				VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);
				for (Vendedor vendedor : vendedores) {

					// Each seller is reloaded from the register by id, so only the id sent by the
					// caller is used.
					vendedor = vendedorDAO.buscaPorId(vendedor.getIdVendedor());
					// A seller whose supplier code differs from the order's supplier code aborts
					// the whole creation. The order and product inserts made so far are left
					// uncommitted.
					if (vendedor.getCodFornecedor().intValue() != pedidoCompra.getCodFornecedor().intValue()) {
						throw new RNException("Este vendedor não pertence a este fornecedor!", TIPO_LOG.ATIVIDADE, new StringBuilder("O vendedor ").append(vendedor.getIdVendedor()).append(" não pertence ao fornecedor ").append(pedidoCompra.getCodFornecedor()).toString(), LOG.USUARIO);
					}
					vendedorPedidoCompraDAO.adiciona(new VendedorPedidoCompra(vendedor.getIdVendedor(), pedidoCompra.getIdPedidoCompra()));
				}
			}

			BonificacaoPedidoCompraDAO bonificacaoPedidoCompraDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);
			// The bonus is tied to the new order, and its product list is read before the insert,
			// for the same reason as the order's own lists.
			bonificacao.setIdPedidoCompra(pedidoCompra.getIdPedidoCompra());
			List<ProdutoBonificacaoPedidoCompra> produtosBonificacao = bonificacao.getProdutos();
			bonificacao = bonificacaoPedidoCompraDAO.adiciona(bonificacao);

			ProdutoBonificacaoPedidoCompraDAO produtoBonificacaoDAO = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDBUser);
			for (ProdutoBonificacaoPedidoCompra produtoPedidoCompra : produtosBonificacao) {
				// Each bonus product receives the id generated for the bonus row before it is
				// inserted.
				produtoPedidoCompra.setIdBonificacaoPedidoCompra(bonificacao.getIdBonificacaoPedidoCompra());

				produtoBonificacaoDAO.adiciona(produtoPedidoCompra);
			}

			// Reached only when the header, products, seller links, bonus and bonus products were
			// all written without error.
			conDBUser.commit();
			return pedidoCompra;

		} catch (DAOException daoException) {
			// The DAO failure is printed to standard error before being converted, which applies
			// only in this method.
			daoException.printStackTrace();
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

		} catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);

		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Checks the minimum an order header needs. The order itself, its supplier code and its status
	 * must all be non-null, and the first missing one is the one reported. Both atualiza and
	 * criaPedido call it before any write.
	 */
	public void validaPedido(PedidoCompra pedidoCompra) throws RNException {

		if (pedidoCompra == null) {
			throw new RNException("Pedido inválido", TIPO_LOG.ATIVIDADE, new StringBuilder("Pedido informado é nulo (").append(getClass()).append(")").toString(), LOG.USUARIO);

		} else if (pedidoCompra.getCodFornecedor() == null) {
			throw new RNException("Código do fornecedor inválido", TIPO_LOG.ATIVIDADE, new StringBuilder("Fornecedor nulo (").append(getClass()).append(")").toString(), LOG.USUARIO);

		} else if (pedidoCompra.getStatus() == null) {
			throw new RNException("Status inválido", TIPO_LOG.ATIVIDADE, new StringBuilder("Status nulo (").append(getClass()).append(")").toString(), LOG.USUARIO);
		}
	}
}
