/*
 * Business rules for payment cards and their per-store rates, sitting between callers and the JDBC
 * DAOs. Each public method opens a system-database connection and a connection to the session
 * company's client database, does its checks and DAO calls on the client one, and closes both in
 * finally. The system connection is handed to the error handlers and, on edit, also receives an
 * audit entry. Checked failures, including the methods' own validation errors, go with that
 * connection and the session to ExceptionUtils, whose result is what the caller receives.
 * Registration and editing turn auto-commit off and commit once at the end, so their writes are
 * made together.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CartaoDAO;
import br.com.cytarex.dao.CartaoDAOJDBC;
import br.com.cytarex.dao.CartaoLojaDAO;
import br.com.cytarex.dao.CartaoLojaDAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cartao;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no connection between calls: every public method opens its own pair of connections and
 * closes them before returning, so one instance can serve repeated calls for the same session.
 */
public class CartaoRN {
	
	/**
	 * Session of the caller; its company selects which client database is opened, atualizaCartao
	 * takes the company and user ids from it for the audit entry, and
	 * listaCartoesDisponiveisParaCadastro takes the store numbers from it.
	 */
	private SessionObject sessionObject;

	public CartaoRN( SessionObject sessionObject) {
		super();
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Sets a card's active flag to novoStatus. Returns true when the DAO reports a count above
	 * zero and false for zero or less; a null or unknown code is reported as an exception rather
	 * than as false.
	 */
	public boolean ativaOuDesativa(Integer codCartao, boolean novoStatus) throws RNException {
		 
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			// The system connection is opened first so that, if opening the client connection
			// fails, the ConnectionException handler below already has it.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa(), "central" ));
			
			// Checked inside the try, after the connections exist, so this RNException goes
			// through trataRNException with the system connection like any other failure.
			if ( codCartao == null ) {
				throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O codCartao informado é nulo para ativação ou desativação de cartao!"+this.getClass(), LOG.USUARIO);
			}
			
			CartaoDAO cartaoDAO = new CartaoDAOJDBC(conDBUser);
			
			// A separate read before the update turns an unknown code into a user-facing error
			// instead of just a zero count.
			if ( cartaoDAO.buscaPorCod(codCartao) == null ) {
				throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O cartão de codigo "+codCartao+" não existe no banco de dados para ativação ou desativação de cartao!"+this.getClass(), LOG.USUARIO);
			}
			
			if ( cartaoDAO.ativaOuDesativaCartao(codCartao, novoStatus) <= 0 ) {
				return false;
			}
			
			return true;
			
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			// Each close has its own try, so a failure closing one connection still lets the other
			// be closed; any exception here is only printed, so it never replaces the return value
			// or the exception already on its way out.
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
		
	}
	
	/**
	 * Retorna um map em que a chave é um cartão (assim restringindo esta pesquisa apenas aos cartões já cadastrados) e o valor é o cartaoLoja,
	 * relacionamento construído para a loja e cartões já cadastrados.
	 * @param nLoja
	 * @return
	 * @throws RNException
	 */
	public Map<Cartao, CartaoLoja> listaTaxasPorLoja(Integer nLoja) throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection( Configuration.getClientDBConf( this.sessionObject.getEmpresa(), "central" ) );
			
			// A null store is rejected before any query, and the store must also be found by
			// SefContribuinteDAO, so an unknown store raises an error instead of yielding an empty
			// map.
			if ( nLoja == null ) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja informado para a listagem dos cartões é nula! ("+this.getClass()+")", LOG.USUARIO);
			}
			
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			
			if ( sefContribuinteDAO.buscaPorNLoja(nLoja) == null ) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja informada para a listagem dos cartões não está cadastrada! ("+this.getClass()+")", LOG.USUARIO);
			}
			
			CartaoLojaDAO cartaoLojaDAO = new CartaoLojaDAOJDBC(conDBUser);
			List<CartaoLoja> cartoesLojas = cartaoLojaDAO.listaPorLoja( nLoja );
			
			Map<Cartao, CartaoLoja> mapRetorno = new HashMap<>();
			
			CartaoDAO cartaoDAO = new CartaoDAOJDBC(conDBUser);
			// All cards are loaded once into a map keyed by card code, so each link is resolved in
			// memory instead of with one query per link.
			Map<Integer, Cartao> mapCartoes = cartaoDAO.mapeiaComCod();
			
			// Each link is keyed by the card instance its code resolves to; the same code returns
			// the same instance, so two links with one card code leave only the later link.
			// Example: links for codes 3, 7 and 3 give two entries, card 3 holding the third link.
			// The map has no defined order.
			for ( CartaoLoja cartaoLoja : cartoesLojas ) {
				mapRetorno.put(mapCartoes.get(cartaoLoja.getCodCartao()), cartaoLoja);
			}
			
			return mapRetorno;
			
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
		
	}

	/**
	 * Persiste no banco de dados a partir do tipo cartao para cadastrar tanto os cartoes quanto as taxas individuais
	 * para a loja
	 * @param cartao
	 * @param cartoesLojas
	 * @return
	 * @throws RNException
	 */
	public Map.Entry<Cartao, List<CartaoLoja>> cadastraCartao(Cartao cartao, List<CartaoLoja> cartoesLojas) throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf( this.sessionObject.getEmpresa(), "central" ));
			
			// With auto-commit off, the card and its store links are made permanent only by the
			// single commit below.
			conDBUser.setAutoCommit(false);
			
			CartaoDAO cartaoDAO;
			
			// Validation also normalizes the input, upper-casing the names and setting timestamps,
			// so the duplicate lookup below compares the upper-cased fantasy name.
			validaCadastro(cartao, cartoesLojas);
			
			cartaoDAO = new CartaoDAOJDBC(conDBUser);
			
			// A card is unique by fantasy name plus type; the same fantasy name can be registered
			// once for each type.
			if ( cartaoDAO.buscaPorNomeFantasiaETipo(cartao.getNomeFantasia(), cartao.getTipo()) != null ) {
				throw new RNException("Já existe um cartão com este tipo e nome fantasia cadastrado!", TIPO_LOG.ATIVIDADE, "Já existe um cartão "+cartao.getNomeFantasia()+" do tipo "+cartao.getTipo()+" cadastrado! ("+this.getClass()+")", LOG.USUARIO);
			}
			
			// The value adiciona returns is used as the card code to read the row back, so the
			// returned card reflects the stored row, including the code the links need below.
			Cartao cartaoAdicionado = cartaoDAO.buscaPorCod(cartaoDAO.adiciona(cartao));
			
			List<CartaoLoja> cartoesLojasAdicionados = new ArrayList<>();
			CartaoLojaDAO cartaoLojaDAO = new CartaoLojaDAOJDBC(conDBUser);
			
			// A null link list is allowed and gives an empty list in the result. Each link is
			// stamped with the new card's code before insertion, so any code the caller set there
			// is overwritten.
			if ( cartoesLojas != null ) {
				for ( CartaoLoja cartaoLoja : cartoesLojas ) {
					cartaoLoja.setCodCartao(cartaoAdicionado.getCodCartao());
					cartoesLojasAdicionados.add(cartaoLojaDAO.buscaPorCod(cartaoLojaDAO.adiciona(cartaoLoja)));
				}
			}
			
			// Reached only after the card and every link have been inserted and read back.
			conDBUser.commit();

			// Pairs the stored card with the stored links, in the order the caller gave them.
			return new AbstractMap.SimpleEntry<Cartao, List<CartaoLoja>>(cartaoAdicionado, cartoesLojasAdicionados);
			
		} catch(SQLException sqlException) {
			// setAutoCommit and commit are called directly on the connection here and can raise
			// this.
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
		
	}
	
	/**
	 * Valida se os dados a serem cadastrados são corretos
	 * @param cartao
	 * @param cartoesLojas
	 * @throws RNException
	 */
	private void validaCadastro(Cartao cartao, List<CartaoLoja> cartoesLojas) throws RNException {
		
		if ( cartao == null ) {
			throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O cartão é nulo! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		if ( cartao.getNome() == null ) {
			throw new RNException("Nome inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O nome informado para o cadastro do cartão é nulo! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		// A name needs at least one non-blank character and at most 50 characters counting
		// surrounding spaces: "  " fails the trim test, a 51-character name fails the length test,
		// a 50-character name passes.
		if ( cartao.getNome().isEmpty() || cartao.getNome().trim().isEmpty() || cartao.getNome().length() > 50 ) {
			throw new RNException("Nome inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O nome informado para o cadastro do cartão é inválido! ("+this.getClass()+")", LOG.USUARIO);
		}
		// Upper-casing writes back into the caller's object, so the caller also sees the
		// normalized name.
		cartao.setNome(cartao.getNome().toUpperCase());
		
		if ( cartao.getNomeFantasia() == null ) {
			throw new RNException("Nome fantasia inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O nome fantasia informado para o cadastro do cartão nulo! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		// Same rule for the fantasy name, which is then upper-cased so the duplicate lookup in
		// cadastraCartao always compares upper-case text.
		if ( cartao.getNomeFantasia().isEmpty() || cartao.getNomeFantasia().trim().isEmpty() || cartao.getNomeFantasia().length() > 50 ) {
			throw new RNException("Nome fantasia inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O nome fantasia informado para o cadastro do cartão inválido! ("+this.getClass()+")", LOG.USUARIO);
		}
		cartao.setNomeFantasia(cartao.getNomeFantasia().toUpperCase());
		
		if ( cartao.getTipo() == null ) {
			throw new RNException("Tipo inválido para cadastro do cartão!", TIPO_LOG.ATIVIDADE, "O nome fantasia informado para o cadastro do cartão inválido! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		// One instant is taken and used for registration and last change on the card and on every
		// link, so they all carry the same time.
		LocalDateTime now = LocalDateTime.now();
		cartao.setDataCadastro(now);
		cartao.setDataUltimaAlteracao(now);
		
		// Links are optional, but a null element inside a present list is rejected before anything
		// is written.
		if ( cartoesLojas != null ) {
			for ( CartaoLoja cartaoLoja : cartoesLojas ) {
				if ( cartaoLoja == null ) {
					throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "O cartaoLoja é nulo para cadastro de cartaoLoja! ("+this.getClass()+")", LOG.USUARIO);
				}
				cartaoLoja.setDataCadastro(now);
				cartaoLoja.setDataUltimaAlteracao(now);
			}
		}		
		
	}

	/**
	 * Edita um cartao com os dados fornecidos
	 * @param cartaoNovo
	 * @return
	 * @throws RNException
	 */
	public Cartao atualizaCartao(Cartao cartaoNovo) throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf( this.sessionObject.getEmpresa(), "central" ));
			// Only the card update is committed on this connection; the audit entry goes to the
			// system connection before that commit.
			conDBUser.setAutoCommit(false);
			
			CartaoDAO cartaoDAO = new CartaoDAOJDBC(conDBUser);
			
			// Validation upper-cases the names, so the duplicate check below uses the same form as
			// registration.
			validaEdicao(cartaoNovo);
			
			Cartao outroCartaoIgual = cartaoDAO.buscaPorNomeFantasiaETipo(cartaoNovo.getNomeFantasia(), cartaoNovo.getTipo());
			
			// Another card with the same fantasy name and type blocks the edit, while finding the
			// card itself is fine. Example: editing card 5 to the name and type held by card 9
			// fails; keeping card 5's own name and type passes.
			if ( outroCartaoIgual != null && ! outroCartaoIgual.getCodCartao().equals(cartaoNovo.getCodCartao()) ) {
				throw new RNException("Já existe um cartão com este nome fantasia e tipo cadastrado!", TIPO_LOG.ATIVIDADE, "Já existe um cartão de nome fantasia "+cartaoNovo.getNomeFantasia()+" e tipo "+cartaoNovo.getTipo()+" cadastrado! ("+this.getClass()+")", LOG.USUARIO);
			}
			
			// Reached only when the match is this same card, so codCliente is carried over from
			// the stored row instead of taken from the caller.
			if ( outroCartaoIgual != null ) {
				cartaoNovo.setCodCliente(outroCartaoIgual.getCodCliente());
			}
			
			// The active flag always comes from the stored row, so editing never changes it; in
			// this class only ativaOuDesativa does. The stored row also supplies the old values
			// for the audit text.
			Cartao cartaoAntigo = cartaoDAO.buscaPorCod(cartaoNovo.getCodCartao());
			cartaoNovo.setAtivo(cartaoAntigo.isAtivo());
			
			// False means no row matched the code; it becomes a user-facing error and the commit
			// is never reached.
			boolean sucesso = cartaoDAO.edita(cartaoNovo);
			
			if ( ! sucesso ) {
				throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O comando não encontrou o registro "+cartaoNovo.getCodCartao()+" para edição! ("+this.getClass()+")", LOG.USUARIO);
			}
			
			// Audit entry with company, user, card code and the old and new name, fantasy name and
			// type.
			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			logUsuarioDAO.inserir(new LogUsuario(TIPO_LOG.ATIVIDADE, this.sessionObject.getEmpresa().getIdEmpresa(), this.sessionObject.getUsuario().getIdUsuario(), "Alterou dados do cartao "+cartaoNovo.getCodCartao()+"! ("+this.getClass()+")", new Date(), "Nome antigo: "+cartaoAntigo.getNome()+" nome novo: "+cartaoNovo.getNome()+" nome fant antigo: "+cartaoAntigo.getNomeFantasia()+" nome fant novo: "+cartaoNovo.getNomeFantasia()+" tipo antigo: "+cartaoAntigo.getTipo()+" tipo novo: "+cartaoNovo.getTipo()));
			conDBUser.commit();
			
			return cartaoNovo;
			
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
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em "+getClass());
			}
		}
		
	}
	
	/**
	 * Valida se poderá ser feita a edição.
	 * @param cartao
	 * @throws RNException
	 */
	private void validaEdicao(Cartao cartao) throws RNException {
		
		if ( cartao == null ) {
			throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O cartão é nulo! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		if ( cartao.getCodCartao() == null ) {
			throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O id do cartão é nulo! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		// Here names need only be non-null and not blank; length is not checked.
		if ( cartao.getNome() == null || cartao.getNome().trim().isEmpty() ) {
			throw new RNException("Nome inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O nome do cartão é nulo ou vazio! ("+this.getClass()+")", LOG.USUARIO);
		}
		cartao.setNome(cartao.getNome().toUpperCase());
		
		if ( cartao.getNomeFantasia() == null || cartao.getNomeFantasia().trim().isEmpty() ) {
			throw new RNException("Nome fantasia inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O nome fantasia do cartão é nulo ou vazio! ("+this.getClass()+")", LOG.USUARIO);
		}
		cartao.setNomeFantasia(cartao.getNomeFantasia().toUpperCase());
		
		if ( cartao.getTipo() == null ) {
			throw new RNException("Tipo inválido para o cartão!", TIPO_LOG.ATIVIDADE, "O tipo do cartão é nulo! ("+this.getClass()+")", LOG.USUARIO);
		}
		
		// Only the last-change time is set; the registration date stays as the caller sent it.
		cartao.setDataUltimaAlteracao(LocalDateTime.now());
		
	}

	/**
	 * Retorna todos os cartoes cadastrados
	 * @return
	 * @throws RNException
	 */
	public List<Cartao> lista() throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf( this.sessionObject.getEmpresa(), "central" ));
			
			CartaoDAO cartaoDAO = new CartaoDAOJDBC(conDBUser);
			
			List<Cartao> cartoes = cartaoDAO.lista();
			// Sorted in place by fantasy name in case-sensitive String order; names registered or
			// edited through this class are upper-case, so case does not split their order.
			cartoes.sort((a, b) -> a.getNomeFantasia().compareTo(b.getNomeFantasia()));
			
			return cartoes;
			
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em "+getClass());
			}
		}
		
	}
	
	/**
	 * Retorna todos os cartoes cadastrados e ativos
	 * @return
	 * @throws RNException
	 */
	public List<Cartao> listaAtivos() throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf( this.sessionObject.getEmpresa(), "central" ));
			
			CartaoDAO cartaoDAO = new CartaoDAOJDBC(conDBUser);
			
			// Only the DAO filter differs from lista; the ordering is the same.
			List<Cartao> cartoes = cartaoDAO.listaAtivos();
			cartoes.sort((a, b) -> a.getNomeFantasia().compareTo(b.getNomeFantasia()));
			
			return cartoes;
			
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
		
	}

	/**
	 * Builds unsaved candidate cards, one per payment form used by the session's stores and per
	 * card type code, skipping pairs already registered; each candidate has only fantasy name,
	 * type and the active flag set.
	 */
	public List<Cartao> listaCartoesDisponiveisParaCadastro() throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// Opens the "vendas" database to read the payment forms; further down the same
			// connection is switched to the central catalog.
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf( this.sessionObject.getEmpresa(), "vendas" ));
			
			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conDBUser);
			// The array is sized from getnLojas() but filled from getLojasAsArray(), so both must
			// report the same number of stores; each Integer is unboxed into the int array the DAO
			// takes.
			int[] nLojas = new int[this.sessionObject.getnLojas().size()];
			int index = 0;
			for ( Integer nLoja : this.sessionObject.getLojasAsArray() ) {
				nLojas[index] = nLoja;
				index++;
			}
			
			Set<String> formasDistintas = relatoriofecLDAO.listaFormasDistintas(nLojas);
			//Dinheiro não é oferecido como cartão
			formasDistintas.removeIf(f -> f.equalsIgnoreCase("DINHEIRO"));
			
			List<Cartao> list = new ArrayList<>();
			
			// Switches this same connection to the central catalog, so the card DAO below queries
			// central.
			conDBUser.setCatalog("central");
			
			// A mutable copy is needed because the list from Arrays.asList is fixed-size and its
			// removeIf throws once an element matches.
			List<FINALIZADORA> finalizadoras = new ArrayList<>(Arrays.asList(FINALIZADORA.values()));
			
			//Dinheiro não é oferecido como cartão
			finalizadoras.removeIf(f -> f.equals(FINALIZADORA.DINHEIRO));
			
			CartaoDAO cartaoDAO = new CartaoDAOJDBC(conDBUser);
			
			// One lookup per form, per remaining finalizadora and per int code it maps to.
			// Example: two forms and finalizadoras mapping to three codes in total make six
			// lookups, and each pair not found becomes a candidate.
			for ( String nomeFantasia : formasDistintas ) {
				nomeFantasia = nomeFantasia.toUpperCase();
				for ( FINALIZADORA tipo : finalizadoras ) {
					for ( int numTipo : GeneralUtils.finalizadoraToIntValues(tipo) ) {
						
						Cartao cartaoJaCadastrado = cartaoDAO.buscaPorNomeFantasiaETipo(nomeFantasia, numTipo);
						
						if ( cartaoJaCadastrado == null ) {
							Cartao cartao = new Cartao();
							cartao.setNomeFantasia(nomeFantasia);
							cartao.setTipo(numTipo);
							cartao.setAtivo(true);
							list.add(cartao);
						}
						
					}
				}
			}
			
			// Sorted by fantasy name, then by numeric type for equal names, e.g. (ELO, 2) before
			// (ELO, 3) before (VISA, 1).
			list.sort((a, b) -> {
				int x = a.getNomeFantasia().compareTo(b.getNomeFantasia());
				return x != 0 ? x : a.getTipo().compareTo(b.getTipo());
			});
			
			return list;
			
		} catch (SQLException sqlException) {
			// setAutoCommit is not used here; setCatalog is the direct connection call that can
			// raise this.
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em "+getClass());
			}
		}
		
	}

}
