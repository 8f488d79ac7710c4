/*
 * Business rules for bonification products tied to purchase orders: reading bonifications,
 * creating them with their products, and adding, updating and removing single products, with
 * activity logs for updates and removals. Each public method opens two connections per call. One
 * goes to the system database, used for logs and handed to the exception handlers. The other goes
 * to the company's "central" database chosen from the session. Both are closed in the method's
 * finally block. Four methods turn auto-commit off and commit only after every validation and DAO
 * call has succeeded. Any failure is turned by ExceptionUtils into the exception the caller
 * receives.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.BonificacaoPedidoCompraDAO;
import br.com.cytarex.dao.BonificacaoPedidoCompraDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.PedidoCompraDAO;
import br.com.cytarex.dao.PedidoCompraDAOJDBC;
import br.com.cytarex.dao.ProdutoBonificacaoPedidoCompraDAO;
import br.com.cytarex.dao.ProdutoBonificacaoPedidoCompraDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.modelo.ProdutoBonificacaoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds only the session object; every call builds its own connections and DAOs, so no database
 * state survives from one call to the next.
 */
public class BonificacaoPedidoCompraRN
{
	//dados de login
	private SessionObject sessionObject;

	public BonificacaoPedidoCompraRN(SessionObject sessionObject)
	{
		this.sessionObject = sessionObject;
	}

	/**
	 * Validates each submitted product, writes only those whose packaging or quantities differ
	 * from what is stored in their bonification, logs each written one and returns them. Every
	 * referenced bonification is loaded before any product is checked, so an unknown id stops the
	 * call before anything is written. The first invalid product also stops the whole call, before
	 * the commit is reached.
	 */
	public List<ProdutoBonificacaoPedidoCompra> atualizaProdutos(List<ProdutoBonificacaoPedidoCompra> produtos) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// With auto-commit off, all product updates form one transaction that is committed
			// only at the end; an exception before that point means nothing is committed.
			conDBUser.setAutoCommit(false);

			//precisa das bonificacoes dos pedidos dos produtos (usar distinct do stream)
			BonificacaoPedidoCompraDAO bonificacaoDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);
			// Loaded bonifications keyed by id; the product loop uses it to find the stored
			// version of each product.
			Map<Long, BonificacaoPedidoCompra> pedidos = new HashMap<>();
			// Reduces the products to distinct bonification ids, so each bonification is read
			// once; for example, products pointing to 5, 5 and 7 give [5, 7].
			List<Long> idsBonificacoesAfetadas = produtos.stream().mapToLong(p -> p.getIdBonificacaoPedidoCompra()).distinct().boxed().collect(Collectors.toList());

			for (Long idBonificacaoPedidoCompra : idsBonificacoesAfetadas)
			{
				BonificacaoPedidoCompra bonificacao = bonificacaoDAO.buscaPorId(idBonificacaoPedidoCompra);

				// A missing bonification aborts here, before any product is validated or updated.
				if (bonificacao == null)
				{
					throw new RNException("Bonificação inválida!", TIPO_LOG.ATIVIDADE, "Não foi possível localizar a bonificação nº " + idBonificacaoPedidoCompra + " para (atualizaProdutos) " + this.getClass(), LOG.USUARIO);
				}

				pedidos.put(idBonificacaoPedidoCompra, bonificacao);
			}

			ProdutoBonificacaoPedidoCompraDAO produtoBonificacaoPedidoCompraDAO = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDBUser);
			List<ProdutoBonificacaoPedidoCompra> produtosAtualizados = new ArrayList<>();
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

			// Checks and updates are interleaved per product. If the third product fails, the
			// first two have already gone to the DAO, but the commit is never reached.
			for (ProdutoBonificacaoPedidoCompra produtoBonificacao : produtos)
			{
				//Verifica se informou a embalagem
				if (produtoBonificacao.getEmbalagem() == null)
				{
					// The item is fetched by the product's barcode only to put its abbreviation
					// into the user message.
					Item item = itemDAO.buscaPorCodigoBarra(produtoBonificacao.getCodigoBarra());
					throw new RNException("Informe o tipo de embalagem do item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Tipo de embalagem não informado para o item " + produtoBonificacao.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
				}

				//Verifica se informou a quantidade em unidadades
				if (produtoBonificacao.getQtd() == null || produtoBonificacao.getQtd().doubleValue() <= 0)
				{
					// Reached when the quantity is null or not positive: 0 and -2 fail here just
					// as a missing value does.
					Item item = itemDAO.buscaPorCodigoBarra(produtoBonificacao.getCodigoBarra());
					throw new RNException("Informe o a quantidade para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Quantidade não informada para o item " + produtoBonificacao.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
				}

				//Verifica se informou a quantidade em unidadades por embalagem
				if (produtoBonificacao.getQtdPorEmbalagem() == null || produtoBonificacao.getQtdPorEmbalagem().doubleValue() <= 0)
				{
					// Same rule for quantity per package: null, zero or negative values are
					// rejected.
					Item item = itemDAO.buscaPorCodigoBarra(produtoBonificacao.getCodigoBarra());
					throw new RNException("Informe o a quantidade por embalagem para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Quantidade por embalagem não informada para o item " + produtoBonificacao.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
				}

				//Verifica o preenchimento do total de unidades
				if (produtoBonificacao.getTotalUnidades() == null || produtoBonificacao.getTotalUnidades().doubleValue() <= 0)
				{
					// Same rule for total units; the technical message here uses the item's
					// barcode rather than the product's.
					Item item = itemDAO.buscaPorCodigoBarra(produtoBonificacao.getCodigoBarra());
					throw new RNException("Total de unidades inválida para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Total de unidades inválida para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
				}

				// Always found in the map, because the first loop loaded the bonification for
				// every id that appears in the products.
				BonificacaoPedidoCompra bonificacao = pedidos.get(produtoBonificacao.getIdBonificacaoPedidoCompra());

				// produto como está gravado na bonificação (null se não for encontrado)
				ProdutoBonificacaoPedidoCompra produtoBonificacaoAntigo = (ProdutoBonificacaoPedidoCompra) bonificacao.getProdutos().stream().filter(p -> p.getIdProdutoBonificacaoPedidoCompra().equals(produtoBonificacao.getIdProdutoBonificacaoPedidoCompra())).findFirst().orElse(null);

				// The stored version was matched by product id among the bonification's current
				// products. The update runs only when the comparison reports a difference, so
				// unchanged rows are neither written nor logged.
				if (verificaAlteracaoInformacoesPedido(produtoBonificacaoAntigo, produtoBonificacao))
				{
					// The object returned by the DAO, not the submitted one, goes into the result
					// list and into the logs below.
					produtosAtualizados.add(produtoBonificacaoPedidoCompraDAO.atualiza(produtoBonificacao));
				}

			}

			// Logs use the system connection, which is separate from the central connection, so
			// they are not part of the transaction committed below.
			LogUsuarioDAOJDBC logUsuarioDAOJDBC = new LogUsuarioDAOJDBC(conServerDBLogs);

			// One log entry per updated product; products left unchanged produce none.
			for (ProdutoBonificacaoPedidoCompra produtoPedidoCompra : produtosAtualizados)
			{
				// envia log de usuario dando ciência que ele mexeu
				// nesse pedido
				LogUsuario logUsuario = new LogUsuario();
				logUsuario.setDataRegistro(new Date());
				// Description and stack field get the same text; for example, barcode 789 in
				// bonification 12 gives "Atualizou os dados do item 789 da bonificação nº 12".
				logUsuario.setDescricao("Atualizou os dados do item " + produtoPedidoCompra.getCodigoBarra() + " da bonificação nº " + produtoPedidoCompra.getIdBonificacaoPedidoCompra());
				logUsuario.setEmpresa(sessionObject.getEmpresa().getIdEmpresa());
				logUsuario.setPilha("Atualizou os dados do item " + produtoPedidoCompra.getCodigoBarra() + " da bonificação nº " + produtoPedidoCompra.getIdBonificacaoPedidoCompra());
				logUsuario.setTipo_log(TIPO_LOG.ATIVIDADE);
				logUsuario.setUsuario(sessionObject.getUsuario().getIdUsuario());

				logUsuarioDAOJDBC.inserir(logUsuario);
			}

			// Reached only after every product has been validated, compared, updated where needed
			// and logged.
			conDBUser.commit();

			// May be empty when no submitted product differs from its stored version.
			return produtosAtualizados;
		}
		catch (DAOException daoException)
		{
			// The specific handlers come before the generic one, as Java requires subclasses to be
			// caught first. Each passes the log connection and session to ExceptionUtils and
			// throws what it returns.
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			// Each close has its own try, so a failure closing one connection still lets the other
			// close. Close errors are only printed, so they never replace the method's result or
			// its exception.
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Reports whether the edited product differs from the stored one. It checks packaging,
	 * quantity, quantity per package and total units in that order, and returns at the first
	 * difference after printing it to stderr. Numbers are compared through doubleValue, so 2 and
	 * 2.0 count as equal; packaging is compared with equals.
	 */
	private boolean verificaAlteracaoInformacoesPedido(ProdutoBonificacaoPedidoCompra produtoPedidoCompraAntigo, ProdutoBonificacaoPedidoCompra produtoPedidoCompra)
	{
		// equals is called on the edited packaging, which the caller has already checked is not
		// null.
		if (!produtoPedidoCompra.getEmbalagem().equals(produtoPedidoCompraAntigo.getEmbalagem()))
		{
			System.err.println("EMB: " + produtoPedidoCompraAntigo.getEmbalagem() + " != " + produtoPedidoCompra.getEmbalagem());

			return true;
		}
		// For example, stored 10 and edited 12 return true here, and the later fields are not
		// checked.
		if (produtoPedidoCompra.getQtd().doubleValue() != produtoPedidoCompraAntigo.getQtd().doubleValue())
		{
			System.err.println("QTD DESE: " + produtoPedidoCompraAntigo.getQtd() + " != " + produtoPedidoCompra.getQtd());
			return true;
		}
		if (produtoPedidoCompra.getQtdPorEmbalagem().doubleValue() != produtoPedidoCompraAntigo.getQtdPorEmbalagem().doubleValue())
		{
			System.err.println("QTD EMB: " + produtoPedidoCompraAntigo.getQtdPorEmbalagem() + " != " + produtoPedidoCompra.getQtdPorEmbalagem());
			return true;
		}
		if (produtoPedidoCompra.getTotalUnidades().doubleValue() != produtoPedidoCompraAntigo.getTotalUnidades().doubleValue())
		{
			System.err.println("TOT UN: " + produtoPedidoCompraAntigo.getTotalUnidades() + " != " + produtoPedidoCompra.getTotalUnidades());
			return true;
		}

		// All four fields match, so the caller skips both the update and its log.
		return false;
	}

	/**
	 * Removes one bonification product inside a transaction on the central database and records a
	 * log naming its barcode and bonification.
	 */
	public void excluiProdutoBonificacao(Long idProdutoBonificacaoPedidoCompra) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);

			ProdutoBonificacaoPedidoCompraDAO produtoBonificacaoDAO = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDBUser);
			//busca o produto antes de remover, para o log
			ProdutoBonificacaoPedidoCompra produto = produtoBonificacaoDAO.buscaPorId(idProdutoBonificacaoPedidoCompra);

			// The product was read before removal, so its barcode and bonification id are still
			// available for the log once the row is gone.
			produtoBonificacaoDAO.remove(idProdutoBonificacaoPedidoCompra);

			// The log is written through the system connection, outside the central transaction.
			LogUsuarioDAOJDBC logUsuarioDAOJDBC = new LogUsuarioDAOJDBC(conServerDBLogs);
			LogUsuario logUsuario = new LogUsuario();
			logUsuario.setDataRegistro(new Date());
			logUsuario.setDescricao("Removeu o item " + produto.getCodigoBarra() + " da bonificação nº " + produto.getIdBonificacaoPedidoCompra());
			logUsuario.setEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			logUsuario.setPilha("Removeu o item " + produto.getCodigoBarra() + " da bonificação nº " + produto.getIdBonificacaoPedidoCompra());
			logUsuario.setTipo_log(TIPO_LOG.ATIVIDADE);
			logUsuario.setUsuario(sessionObject.getUsuario().getIdUsuario());

			logUsuarioDAOJDBC.inserir(logUsuario);

			// The commit follows the log insert, so a failure while inserting the log leaves the
			// removal uncommitted.
			conDBUser.commit();
		}
		catch (DAOException daoException)
		{
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Adds a product to the bonification of a purchase order, creating the bonification first when
	 * the order has none. The product is filled from the catalog item and the order's store,
	 * checked for duplicates and invalid quantities, then inserted. The product insert and any new
	 * bonification share one transaction; no activity log is written.
	 */
	public ProdutoBonificacaoPedidoCompra adicionaItem(Long idPedidoCompra, ProdutoBonificacaoPedidoCompra produto) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);

			BonificacaoPedidoCompraDAO bonificacaoDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);
			PedidoCompraDAO pedidoCompraDAO = new PedidoCompraDAOJDBC(conDBUser);

			//Busca a bonificacão do pedido ou a cria
			BonificacaoPedidoCompra bonificacao = bonificacaoDAO.buscaPorPedidoCompra(idPedidoCompra);
			// The new bonification is created inside the same transaction, so if the product later
			// fails validation, the created bonification is not committed either.
			if (bonificacao == null)
			{
				bonificacao = new BonificacaoPedidoCompra(idPedidoCompra);
				// The object returned by the DAO replaces the local one; the id later assigned to
				// the product is read from it.
				bonificacao = bonificacaoDAO.adiciona(bonificacao);
			}

			//Busca o item pelo código de barras ou pelo nº interno
			Item item;
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

			// The barcode takes precedence over the internal number when both are given; with
			// neither, the call fails before the product is filled in.
			if (produto.getCodigoBarra() != null)
				item = itemDAO.buscaPorCodigoBarra(produto.getCodigoBarra());
			else if (produto.getCodigoInterno() != null)
				item = itemDAO.buscaPorNInterno(produto.getCodigoInterno());
			else
				throw new RNException("Produto inválido!", TIPO_LOG.ATIVIDADE, "Não foi informado nem o codBarras nem o nInterno do produto! " + this.getClass(), LOG.USUARIO);

			// The order is read only to copy its store number onto the product.
			PedidoCompra pedidoCompra = pedidoCompraDAO.buscaPorId(idPedidoCompra);

			// Barcode, internal number and description are overwritten from the item, so a product
			// looked up by internal number has its barcode before the duplicate check.
			produto.setCodigoBarra(item.getCodigoBarra());
			produto.setCodigoInterno(item.getnInterno());
			produto.setnLoja(pedidoCompra.getnLoja());
			produto.setDescricao(item.getDescricao());

			// Links the product to the bonification that was found or just created.
			produto.setIdBonificacaoPedidoCompra(bonificacao.getIdBonificacaoPedidoCompra());

			//verifica se o item já pertence a bonificação
			if (bonificacao.getProdutos().stream().filter(p -> p.getCodigoBarra().equals(produto.getCodigoBarra())).findFirst().orElse(null) != null)
			{
				// The duplicate check compares barcodes with the products already in the
				// bonification; a second entry for the same barcode is refused.
				throw new RNException("O item " + item.getAbreviacao() + " já pertence a bonificação!", TIPO_LOG.ATIVIDADE, "O item " + item.getCodigoBarra() + " já pertence a bonificação " + bonificacao.getIdPedidoCompra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica se informou a embalagem
			if (produto.getEmbalagem() == null)
			{
				// The field checks use the same conditions as in atualizaProdutos and run after
				// the item lookup, so their messages can show the item's abbreviation.
				throw new RNException("Informe o tipo de embalagem do item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Tipo de embalagem não informado para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica se informou a quantidade em unidadades
			if (produto.getQtd() == null || produto.getQtd().doubleValue() <= 0)
			{
				throw new RNException("Informe o a quantidade para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Quantidade não informada para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica se informou a quantidade em unidadades por embalagem
			if (produto.getQtdPorEmbalagem() == null || produto.getQtdPorEmbalagem().doubleValue() <= 0)
			{
				throw new RNException("Informe o a quantidade por embalagem para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Quantidade por embalagem não informada para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica o preenchimento do total de unidades
			if (produto.getTotalUnidades() == null || produto.getTotalUnidades().doubleValue() <= 0)
			{
				throw new RNException("Total de unidades inválida para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Total de unidades inválida para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			ProdutoBonificacaoPedidoCompraDAO produtoBonificacaoDAO = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDBUser);
			// The caller receives the product as returned by the DAO insert.
			ProdutoBonificacaoPedidoCompra novoProduto = produtoBonificacaoDAO.adiciona(produto);

			// One commit covers both the optional bonification insert and the product insert.
			conDBUser.commit();

			return novoProduto;
		}
		catch (DAOException daoException)
		{
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Adds a product to an existing bonification given by the product's own bonification id.
	 * Unlike the overload, it never creates a bonification, takes the store number from the
	 * bonification's first product, leaves the connection's commit mode unchanged and issues no
	 * commit.
	 */
	public ProdutoBonificacaoPedidoCompra adicionaItem(ProdutoBonificacaoPedidoCompra produto) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			BonificacaoPedidoCompraDAO bonificacaoDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);

			//Busca a bonificação do produto
			BonificacaoPedidoCompra bonificacao = bonificacaoDAO.buscaPorId(produto.getIdBonificacaoPedidoCompra());

			// An unknown bonification id stops the call before the item is looked up.
			if (bonificacao == null)
			{
				throw new RNException("Bonificação inválida!", TIPO_LOG.ATIVIDADE, "Não foi possível localizar a bonificação " + produto.getIdBonificacaoPedidoCompra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Busca o item pelo código de barras ou pelo nº interno
			Item item;
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

			if (produto.getCodigoBarra() != null)
				item = itemDAO.buscaPorCodigoBarra(produto.getCodigoBarra());
			else if (produto.getCodigoInterno() != null)
				item = itemDAO.buscaPorNInterno(produto.getCodigoInterno());
			else
				throw new RNException("Produto inválido!", TIPO_LOG.ATIVIDADE, "Não foi informado nem o codBarras nem o nInterno do produto! " + this.getClass(), LOG.USUARIO);

			produto.setCodigoBarra(item.getCodigoBarra());
			produto.setCodigoInterno(item.getnInterno());
			// The store number is copied from the first product already stored in the
			// bonification, not read from a purchase order.
			produto.setnLoja(bonificacao.getProdutos().get(0).getnLoja());
			produto.setDescricao(item.getDescricao());

			//verifica se o item já pertence a bonificação
			if (bonificacao.getProdutos().stream().filter(p -> p.getCodigoBarra().equals(produto.getCodigoBarra())).findFirst().orElse(null) != null)
			{
				// Same barcode duplicate rule as the overload.
				throw new RNException("O item " + item.getAbreviacao() + " já pertence a bonificação!", TIPO_LOG.ATIVIDADE, "O item " + item.getCodigoBarra() + " já pertence a bonificação " + bonificacao.getIdPedidoCompra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica se informou a embalagem
			if (produto.getEmbalagem() == null)
			{
				throw new RNException("Informe o tipo de embalagem do item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Tipo de embalagem não informado para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica se informou a quantidade em unidadades
			if (produto.getQtd() == null || produto.getQtd().doubleValue() <= 0)
			{
				throw new RNException("Informe o a quantidade para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Quantidade não informada para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica se informou a quantidade em unidadades por embalagem
			if (produto.getQtdPorEmbalagem() == null || produto.getQtdPorEmbalagem().doubleValue() <= 0)
			{
				throw new RNException("Informe o a quantidade por embalagem para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Quantidade por embalagem não informada para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			//Verifica o preenchimento do total de unidades
			if (produto.getTotalUnidades() == null || produto.getTotalUnidades().doubleValue() <= 0)
			{
				throw new RNException("Total de unidades inválida para o item " + item.getAbreviacao() + "!", TIPO_LOG.ATIVIDADE, "Total de unidades inválida para o item " + item.getCodigoBarra() + "! " + this.getClass(), LOG.USUARIO);
			}

			ProdutoBonificacaoPedidoCompraDAO produtoBonificacaoDAO = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDBUser);

			// The insert result is returned directly; persistence depends on the connection's own
			// commit mode, since no commit is issued here.
			return produtoBonificacaoDAO.adiciona(produto);
		}
		catch (DAOException daoException)
		{
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Read-only lookup of the bonification attached to a purchase order, returning whatever the
	 * DAO gives. The overload of adicionaItem that takes an order id treats a null from this same
	 * DAO call as "no bonification yet".
	 */
	public BonificacaoPedidoCompra detalhaBonificacaoDoPedido(Long idPedidoCompra) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			// The system connection is opened even for this read, because every exception handler
			// below receives it.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			BonificacaoPedidoCompraDAO bonificacaoDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);

			//Busca a bonificacão do pedido
			return bonificacaoDAO.buscaPorPedidoCompra(idPedidoCompra);
		}
		catch (DAOException daoException)
		{
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Read-only lookup of one bonification by id. A null from the DAO is returned unchanged,
	 * whereas atualizaProdutos and the single-argument adicionaItem treat that same null as an
	 * invalid bonification.
	 */
	public BonificacaoPedidoCompra detalhaBonificacao(Long idBonificacaoPedidoCompra) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			BonificacaoPedidoCompraDAO bonificacaoDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);

			//Busca a bonificacão
			return bonificacaoDAO.buscaPorId(idBonificacaoPedidoCompra);
		}
		catch (DAOException daoException)
		{
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Inserts a bonification and then each of its products, stamping every product with the new
	 * bonification id. It returns the bonification re-read from the database, with all of this in
	 * one transaction.
	 */
	public BonificacaoPedidoCompra criaBonificacao(BonificacaoPedidoCompra bonificacao) throws RNException
	{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;

		try
		{
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);

			BonificacaoPedidoCompraDAO bonificacaoPedidoCompraDAO = new BonificacaoPedidoCompraDAOJDBC(conDBUser);
			// The product list is kept in its own variable, so the loop still has the caller's
			// products after the bonification variable is reassigned below.
			List<ProdutoBonificacaoPedidoCompra> produtos = bonificacao.getProdutos();

			bonificacao = bonificacaoPedidoCompraDAO.adiciona(bonificacao);

			ProdutoBonificacaoPedidoCompraDAO produtoBonificacaoDAO = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDBUser);

			//cadastra o nº da bonificação nos produtos
			for (ProdutoBonificacaoPedidoCompra produtoPedidoCompra : produtos)
			{
				// Each product needs the id of the inserted bonification; with an empty list, the
				// bonification is saved on its own.
				produtoPedidoCompra.setIdBonificacaoPedidoCompra(bonificacao.getIdBonificacaoPedidoCompra());
				produtoBonificacaoDAO.adiciona(produtoPedidoCompra);
			}

			// Re-read on the same connection before the commit, so the result reflects the rows
			// just inserted.
			bonificacao = bonificacaoPedidoCompraDAO.buscaPorId(bonificacao.getIdBonificacaoPedidoCompra());

			conDBUser.commit();

			return bonificacao;
		}
		catch (DAOException daoException)
		{
			// Only this handler prints the stack trace before passing the exception to
			// ExceptionUtils.
			daoException.printStackTrace();
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch (Exception exception)
		{
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally
		{
			try
			{
				conDBUser.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}
}
