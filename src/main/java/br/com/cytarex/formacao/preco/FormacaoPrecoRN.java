/*
 * Forms the retail and wholesale prices of an item, and optionally of its family items, and lists
 * past price formations with their last formation cost. formaPreco validates the input and drops
 * stores that have no registration. It checks permission for the remaining stores, then writes
 * prices, margins, formation costs and price-change logs through the item DAOs. All of these
 * writes go through one client connection that is committed at the end. The listing methods read
 * ItemFormacao rows by item, date range or note. They optionally drop rows whose cost equals the
 * stored formation cost, then fill in that cost from CustoLoja. Every public method opens its own
 * connections from the session's company and closes them in finally.
 */
package br.com.cytarex.formacao.preco;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CompraProdutosDAO;
import br.com.cytarex.dao.CompraProdutosDAOJDBC;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.FamiliaPrecoProdutoDAO;
import br.com.cytarex.dao.FamiliaPrecoProdutoDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.LogPreco2DAO;
import br.com.cytarex.dao.LogPreco2DAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.StDAO;
import br.com.cytarex.dao.StDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Funcionalidade;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.LogPreco2;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Classe que realiza as regras de negócio da formação de preços da aplicação.
 */
public class FormacaoPrecoRN {
	
	/**
	 * Session of the calling user: its company selects the client database, and its user supplies
	 * the names and ids written to logs and checked for permission.
	 */
	private SessionObject sessionObject;
	
	/**
	 * Functionality key passed to GeneralUtils.verificaPermissao, so formaPreco checks
	 * price-formation rights for the stores being changed.
	 */
	public static final Funcionalidade.DESCRICAO_FUNCIONALIDADE 
	DESCRICAO_FUNCIONALIDADE_FORMACAO_DE_PRECO = 
	Funcionalidade.DESCRICAO_FUNCIONALIDADE.FORMACAO_DE_PRECO;
	
	/**
	 * Construtor que inicializa os objetos deste.
	 * @param sessionObject
	 */
	public FormacaoPrecoRN(SessionObject sessionObject) {
		// Kept for the object's lifetime and read by every method; no connection is opened here,
		// since each method opens and closes its own.
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Realiza o processo de formação de preço de um item através de seu código de barras, com base nos preços recebidos, e marca a formação na compra da nota que originou o pedido.
	 * @param codigoBarra, Código de barra do item para realizar a formação
	 * @param precos, Preços por loja conforme tela
	 * @param codsBarraItensFamilia, Códigos de barra dos item da família que precisam ter preço formado também
	 * @param atualizarFamilia, Se deve ser atualizada a família
	 * @param atualizarMargemDeCadastro, Se deve ser atualizada a margem x lojas do cadastro do item (família também)
	 * @param nNota, Número da nota que originou a formação
	 * @param margem, Margem para atualizar no cadastro
	 * @param nomeUsuarioUtilizando, Nome do usuário que está formando o preço
	 * @param custosPorLoja, Mapa de custos por loja a ser atualizado, null se não for necessário
	 * @throws RNException
	 */
	public void formaPreco(
			String codigoBarra
			, List<Preco> precos
			, String[] codsBarraItensFamilia
			, boolean atualizarFamilia
			, boolean atualizarMargemDeCadastro
			, Integer nNota
			, Double margem
			, String nomeUsuarioUtilizando
			, Map<Integer
			, Double> custosPorLoja)
		throws RNException {
		// Three connections: the system database for the permission check, a second system
		// connection used only for the user log and error handling, and the company's "central"
		// database for all price data.
		Connection conDBServer = null;
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conDBServer = 
				ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
	      conServerDBLogs = 
	    		ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
		  conDBUser = 
			  ConnectionFactory.getDBConnection(
				  Configuration.getClientDBConf(
						sessionObject.getEmpresa()
						, "central")); 
			// All client-side writes below (margins, prices, costs, price logs, purchase flag)
			// share this transaction, so they become permanent together only if the final commit
			// is reached.
			conDBUser.setAutoCommit(false);
			// Checked before validaDados because this name is written into every price log, where
			// criaLogPreco2ComBaseNoItem calls length() on it.
			if(nomeUsuarioUtilizando==null
					|| nomeUsuarioUtilizando.isEmpty()) {
				throw new RNException(
						"Informe seu nome!"
						, TIPO_LOG.ATIVIDADE
						, "Nome do usuario não informado! "
							+ this.getClass()
						, LOG.USUARIO);
			}
			// Rejects null arguments and malformed prices before any lookup; an empty family array
			// passes here and is handled by the atualizarFamilia branch.
			validaDados(
					codigoBarra
					, precos
					, codsBarraItensFamilia
					, atualizarFamilia
					, atualizarMargemDeCadastro
					, nNota
					, margem);
			ItemDAO itemDAO=new ItemDAOJDBC(conDBUser);
			// The item is read before any price is written, so its getPrecosVenda map still holds
			// the old prices that criaLogPreco2ComBaseNoItem records as precoAnterior.
			Item item=itemDAO.buscaPorCodigoBarra(codigoBarra);
			if(item==null) {
				throw new RNException(
						"Item inválido!"
						, TIPO_LOG.ATIVIDADE
						, "O item de código "
							+codigoBarra
							+ " não existe!"
							+ " (" + this.getClass() + ")!"
						, LOG.USUARIO);
			}
			// A store that sells wholesale (quantity above zero) must have a positive wholesale
			// price. For example, qtdAtacado 12 with precoAtacado 0 is rejected, while qtdAtacado
			// 0 with precoAtacado 0 passes.
			for(Preco preco:precos) {
				if(preco.getQtdAtacado()>0 
						&& preco.getPrecoAtacado()<=0){
					throw new RNException(
							"O preço de atacado para a loja "
									+ preco.getnLoja()
									+ " é inválido!"
							, TIPO_LOG.ATIVIDADE
							, "O preço de atacado "
									+ preco.getPrecoAtacado()
									+" do item "
									+ item.getCodigoBarra()
									+" é inválido!"
									+" (" + this.getClass() + ")"
							, LOG.USUARIO);
				}
			}
			// Stays null when the family is not updated or the array is empty; later code only
			// reads it inside loops over codsBarraItensFamilia, which do nothing for an empty
			// array.
			Map<String, Item> itensFamilia=null;
			if(atualizarFamilia 
					&& codsBarraItensFamilia.length > 0) {
				// Every family code must be digits only, checked for all codes before any database
				// lookup.
				for(String cod : codsBarraItensFamilia) {
					if(!GeneralUtils.soNumero(cod)) {
						throw new RNException(
								"Itens da família inválidos!"
								, TIPO_LOG.ATIVIDADE
								, "O item família de código "
										+ cod
										+ " é inválido!"
										+" (" + this.getClass() + ")"
								, LOG.USUARIO);
					}
				}
				itensFamilia=new HashMap<String,Item>();
				for(String cod : codsBarraItensFamilia) {
					Item itemFam=itemDAO.buscaPorCodigoBarra(cod);
					// Itens não cadastrados ficam fora do mapa e são acusados pela verificação de tamanho
					if(itemFam != null) {
						itensFamilia.put(itemFam.getCodigoBarra(), itemFam);
					}
				}
				// Missing items and repeated codes both make the map smaller than the array. For
				// example, codes {"111","111"} both found give one map entry against length 2, so
				// the call fails.
				if(itensFamilia.size() != codsBarraItensFamilia.length) {
					throw new RNException(
							"Existe item(s) família não cadastrado(s)!"
							, TIPO_LOG.ATIVIDADE
							, "Existe item(s) família(s) de "
									+ codigoBarra
									+ " não cadastrado(s)!"
									+ " (" + this.getClass() + ")"
							, LOG.USUARIO);
				}
			}
			// Each map turns a store number into the name of that store's column in the item
			// table; the price and quantity maps built below are keyed by these names.
			Map<Integer,String> colunasPrecoVarejo=itemDAO.listaNomesColunasPreco();
			Map<Integer,String> colunasPrecoAtacado=itemDAO.listaNomesColunasPrecoAtacado();
			Map<Integer,String> colunasQtdAtacado=itemDAO.listaNomesColunasQtdAtacado();
			Map<Integer,String> colunasCargaLojas=itemDAO.listaNomesColunasLojaFezCarga();
			// An empty map makes every cost lookup return null, so no formation cost is written
			// when the caller passes none.
			if(custosPorLoja==null) {
				custosPorLoja=new HashMap<Integer, Double>();
			}
			SefContribuinteDAO sefContribuinteDAO=
					new SefContribuinteDAOJDBC(conDBUser);
			Map<Integer,SefContribuinte> lojas= 
					sefContribuinteDAO.mapeiaLojas();
			// Prices for store numbers absent from the registered stores are dropped silently, and
			// this changes the caller's list. Everything after this, including the permission
			// check, sees only the remaining stores.
			precos.removeIf(preco->{
					return lojas.get(preco.getnLoja()) == null;
			});
			// Store numbers taken in list order, used both for the permission check and for the
			// margin columns.
			int[] nLojas=precos.stream()
					.mapToInt(Preco::getnLoja)
					.toArray();
			// Permission is checked only after unknown stores are removed, so it covers exactly
			// the stores whose columns will be written.
			GeneralUtils.verificaPermissao(
					sessionObject
					, DESCRICAO_FUNCIONALIDADE_FORMACAO_DE_PRECO
					, conDBServer
					, false
					, true
					, false, nLojas);
			// The same margin value is written to each selected store's margin column, for the
			// main item and, when requested, for every family code.
			if(atualizarMargemDeCadastro) {
				Map<Integer,String> colunasMargem=itemDAO.listaNomesColunasMargem();
				Map<String,Double> margens=new HashMap<String, Double>();
				for(int nLoja : nLojas) {
					margens.put(colunasMargem.get(nLoja), margem);
				}
				itemDAO.atualizaMargens(codigoBarra, margens);
				if(atualizarFamilia) {
					for(String cod : codsBarraItensFamilia) {
						itemDAO.atualizaMargens(cod, margens);
					}
				}
			}
			// Store-level prices become column-name keyed maps, the form ItemDAO.formaPrecos
			// takes; the three maps always hold the same store columns.
			Map<String,Double>  precosVarejo=new HashMap<String, Double>();
			Map<String,Integer> qtdsAtacado=new HashMap<String, Integer>();
			Map<String,Double>  precosAtacado=new HashMap<String, Double>();
			for(Preco preco : precos) {
				precosVarejo.put(colunasPrecoVarejo.get(preco.getnLoja()), preco.getPrecoVarejo());
				qtdsAtacado.put(colunasQtdAtacado.get(preco.getnLoja()), preco.getQtdAtacado());
				precosAtacado.put(colunasPrecoAtacado.get(preco.getnLoja()), preco.getPrecoAtacado());
			}
			// For each store, the flag column is set to true when the new retail price is zero or
			// negative, and false otherwise.
			Map<String,Boolean> mapCargasLoja=new HashMap<String, Boolean>();
			for(Map.Entry<String,Double> entryMap : precosVarejo.entrySet()) {
				String colPreco=entryMap.getKey();
				Double preco=entryMap.getValue();
				// The store number is recovered by deleting every non-digit from the price column
				// name, so a column name whose only digits are 12 maps to store 12.
				Integer nLoja=Integer.valueOf(colPreco.replaceAll("\\D+",""));
				String colunaCarga=colunasCargaLojas.get(nLoja);
				if(preco <= 0) {
					mapCargasLoja.put(colunaCarga, true);
					continue;
				}
				mapCargasLoja.put(colunaCarga, false);
			}
			// One timestamp is shared by the item update, every price log and the user log, so
			// records from one formation carry the same date.
			Date dataFormacao=new Date();
			LogPreco2DAO logPreco2DAO=new LogPreco2DAOJDBC(conDBUser);
			// The name is cut to 40 characters before " (BI)" is appended. For example, a
			// 52-character name becomes 40 characters plus the suffix, 45 in all, and a
			// 10-character name becomes 15.
			String nomeAlteracao = sessionObject
					.getUsuario().getNome();
			String sufixoNomeAlteracao = " (BI)";
			if(nomeAlteracao.length() >= 40) {
				nomeAlteracao = nomeAlteracao.substring(
						0
						, 40);
			}
			nomeAlteracao = nomeAlteracao + sufixoNomeAlteracao;
			// Writes all selected stores' prices and flags for the main item in one DAO call using
			// the column-keyed maps.
			itemDAO.formaPrecos(
				codigoBarra
				, precosVarejo
				, qtdsAtacado
				, precosAtacado
				, mapCargasLoja
				, nomeAlteracao
					, dataFormacao);
			CustoLojaDAO custoLojaDAO=
					new CustoLojaDAOJDBC(conDBUser);
			// Walks the written price columns to store each store's formation cost and a
			// price-history row per store for the main item.
			for(Map.Entry<String,Double> entryMap : precosVarejo.entrySet()) {
				Double novoPreco = entryMap.getValue();
				// The column name key is turned back into the store number through
				// GeneralUtils.removeCaracteres and Integer.valueOf, matching the keys of
				// custosPorLoja.
				Integer nLoja=Integer.valueOf(
						GeneralUtils
							.removeCaracteres(entryMap.getKey()));
				// Only stores that have an entry in custosPorLoja get their formation cost
				// updated; price logs are still written for every store.
				Double ultimoCusto=custosPorLoja.get(nLoja);
				if(ultimoCusto != null) {
					custoLojaDAO.atualizaCustoFormacao(
							nLoja
							, ultimoCusto
							, codigoBarra);
				}
				// The log uses the session user name passed in, which criaLogPreco2ComBaseNoItem
				// shortens to 25 characters, not the 40-character name written on the item.
				logPreco2DAO.adiciona(criaLogPreco2ComBaseNoItem(
						item
						, nLoja
						, novoPreco
					, dataFormacao
					, nomeUsuarioUtilizando));
			}
			// Family items receive exactly the same price, quantity, wholesale and flag maps as
			// the main item.
			if(atualizarFamilia) {
				for(String cod : codsBarraItensFamilia) {
					itemDAO.formaPrecos(
						cod
						, precosVarejo
						, qtdsAtacado
						, precosAtacado
						, mapCargasLoja
						, nomeAlteracao
						, dataFormacao);
					// Looked up by the requested code; the previous prices in these logs come from
					// the family item read before any update.
					Item itemFamilia=itensFamilia.get(cod);
					for(Map.Entry<String,Double> entryMap : precosVarejo.entrySet()) {
						Double novoPreco = entryMap.getValue();
						Integer nLoja=Integer.valueOf(
								GeneralUtils
								  .removeCaracteres(entryMap.getKey()));
						Double ultimoCusto=custosPorLoja.get(nLoja);
						if(ultimoCusto != null) {
							custoLojaDAO.atualizaCustoFormacao(
									nLoja
									, ultimoCusto
									, cod);
						}
						logPreco2DAO.adiciona(criaLogPreco2ComBaseNoItem(
								itemFamilia
								, nLoja
								, novoPreco
						, dataFormacao
						, nomeUsuarioUtilizando));
					}
				}
			}
			// Only the main barcode is marked as formed on note nNota; family items are not marked
			// here.
			CompraProdutosDAO compraProdutosDAO=new CompraProdutosDAOJDBC(conDBUser);
			compraProdutosDAO
			    .atualizaFormacaoPreco(true, nNota, codigoBarra);
			// The summary counts family items from the map, which by the size check equals the
			// number of codes when the family is updated, and 0 otherwise.
			LogUsuario logUsuario = new LogUsuario(
					TIPO_LOG.ATIVIDADE
					, sessionObject.getEmpresa().getIdEmpresa()
					, sessionObject.getUsuario().getIdUsuario()
					, "Preço formado para "
						+codigoBarra
						+" e mais "
						+ (itensFamilia != null ? itensFamilia.size() : 0)
						+" itens da mesma família com base na nota "
						+nNota+"!"
					, dataFormacao
					, null);
				// Written through the system logs connection, which is separate from the client
				// transaction committed next.
				LogUsuarioDAO logUsuarioDAO=new LogUsuarioDAOJDBC(conServerDBLogs); 
				logUsuarioDAO.inserir(logUsuario);
			// Commits every client write made above in one step.
			conDBUser.commit();
		}catch (RNException rnException) {
			// Each failure type is handed to ExceptionUtils with the logs connection, and the
			// RNException it returns is thrown to the caller.
			throw ExceptionUtils.trataRNException(rnException
					, conServerDBLogs, sessionObject);
		}catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException
					, conServerDBLogs, sessionObject);
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException
					, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(
					connectionException
					, conServerDBLogs, sessionObject);
		}finally {		
			// Each connection is closed in its own try, so one failing close does not stop the
			// others; a connection that was never opened is still null, and the resulting
			// exception only prints the message.
			try {
				conDBServer.close();
			}catch(Exception ex) {
				System.err.println(
						"Erro no fechamento da conexão com banco de "
								+ "dados em "
								+ this.getClass());
			}
			try {
				conDBUser.close();
			}catch(Exception ex) {
				System.err.println(
						"Erro no fechamento da conexão com banco de "
								+ "dados em "
								+ this.getClass());
			}
			try {
				conServerDBLogs.close();
			}catch(Exception ex) {
				System.err.println(
						"Erro no fechamento da conexão com banco de "
								+ "dados em "
								+ this.getClass());
			}
		}
	}
	
	/**
	 * Cria um log de alteração de preço com base no item.
	 * @param item, Item a ser usado para criar log
	 * @param nLoja, Número da loja
	 * @param precoNovo, Preço novo do item
	 * @param dataFormacao, Data da formação (Igual para qualquer log criado)
	 * @param nomeUsuarioFormou, Nome do usuário que formou
	 * @return Log de histórico de preço.
	 */
	public static LogPreco2 criaLogPreco2ComBaseNoItem(
			Item item
				, Integer nLoja
				, Double precoNovo
				, Date dataFormacao
				, String nomeUsuarioFormou) {
		// Builds one history row from the item's group, brand, subgroup, barcode and description,
		// the store, and the old and new prices; nothing is written to the database here.
		LogPreco2 logPreco2 = new LogPreco2();
		logPreco2.setCodGrupo(item.getCodGrupo());
		logPreco2.setCodigoBarra(item.getCodigoBarra());
		logPreco2.setCodMarca(item.getCodGrupoMarca());
		logPreco2.setCodSub(item.getCodGrupoSub());
		logPreco2.setData(dataFormacao);
		logPreco2.setDescricao(item.getDescricao());
		logPreco2.setnLoja(nLoja);
		String nomeUsuario = nomeUsuarioFormou;
		String sufixo = " (BI)";
		// Names are cut to 25 characters (50 minus 25) before " (BI)" is appended. For example, a
		// 30-character name becomes 25 characters plus the suffix, 30 in all.
		if(nomeUsuario.length() >= 
				(50-25)) {
			nomeUsuario = nomeUsuario.substring(0, (50-25));
		}
		nomeUsuario = nomeUsuario + sufixo;
		logPreco2.setNomeUsuario(nomeUsuario);
		// The old price is the item's stored sale price for that store, taken from the Item object
		// the caller read.
		logPreco2.setPrecoAnterior(item.getPrecosVenda()
				.get(nLoja));
		logPreco2.setPrecoNovo(precoNovo);
		return logPreco2;
	}
	
	/**
	 * Input checks for formaPreco: each failure throws an RNException with a user message and a
	 * technical message, logged as a user activity.
	 */
	private void validaDados( 
			String codigoBarra
			, List<Preco> precos
			, String[] codsBarraItensFamilia
			, boolean atualizarFamilia
			, boolean atualizarMargemDeCadastro
			, Integer nNota
			, Double margem)
		throws RNException {
		if(codigoBarra==null) {
			throw new RNException(
					"Item inválido!"
					, TIPO_LOG.ATIVIDADE
					, "O codigoBarra para "
						+ this.getClass()
						+ " é nulo!"
					, LOG.USUARIO);
		}
		if(precos==null) {
			throw new RNException(
					"Preços inválidos!"
					, TIPO_LOG.ATIVIDADE
					, "O List precos para "
						+ this.getClass()
						+ " é nulo!"
					, LOG.USUARIO);
		}
		// An empty list is rejected here, but a list can still end up empty later when formaPreco
		// removes stores without a registration.
		if(precos.size()<1) {
			throw new RNException(
					"Nenhum preço informado!"
					, TIPO_LOG.ATIVIDADE
					, "O List precos não possui precos informados!"
						+ " (" + this.getClass() + ")"
					, LOG.USUARIO);
		}
		// Every price needs a positive store number and non-null retail price, wholesale price and
		// wholesale quantity. Zero prices pass here; the wholesale rule and the flag map in
		// formaPreco deal with them.
		for(Preco preco : precos) {
			if(preco.getnLoja()==null
					|| preco.getnLoja()<=0) {
				throw new RNException(
						"Loja inválida informado!"
						, TIPO_LOG.ATIVIDADE
						, "Preço informado sem dizer a loja!"
							+ " (" + this.getClass() + ")"
						, LOG.USUARIO);
			}
			if(preco.getPrecoVarejo()==null) {
				throw new RNException(
						"Preço de varejo para loja "
								+ preco.getnLoja()
								+" inválido!"
						, TIPO_LOG.ATIVIDADE
						, "Preço de varejo para loja "
								+ preco.getnLoja()
								+ " é nulo!"
								+" (" + this.getClass() + ")"
						, LOG.USUARIO);
			}
			if(preco.getPrecoAtacado()==null) {
				throw new RNException(
						"Preço de atacado para loja "
								+ preco.getnLoja()
								+" inválido!"
						, TIPO_LOG.ATIVIDADE
						, "Preço de atacado para loja "
								+ preco.getnLoja()
								+ " é nulo!"
								+" (" + this.getClass() + ")"
						, LOG.USUARIO);
			}
			if(preco.getQtdAtacado()==null) {
				throw new RNException(
						"Quantidade de atacado para loja "
								+ preco.getnLoja()
								+" inválido!"
						, TIPO_LOG.ATIVIDADE
						, "Quantidade de atacado para loja "
								+ preco.getnLoja()
								+ " é nulo!"
								+" (" + this.getClass() + ")"
						, LOG.USUARIO);
			}
		}
		// The family array must not be null even when the family is not being updated; an empty
		// array is accepted.
		if(codsBarraItensFamilia==null) {
			throw new RNException(
					"Itens da família inválidos!"
					, TIPO_LOG.ATIVIDADE
					, "O array codsBarraItensFamilia para "
							+ this.getClass()
							+ " é nulo!"
					, LOG.USUARIO);
		}
		if(nNota==null) {
			throw new RNException(
					"Nota inválida!"
					, TIPO_LOG.ATIVIDADE
					, "O n° nota é nulo!"
						+" (" + this.getClass() + ")"
					, LOG.USUARIO);
		}
		// The margin must be present even when the registered margin is not being updated.
		if(margem==null) {
			throw new RNException(
					"Margem inválida!"
					, TIPO_LOG.ATIVIDADE
					, "A margem é nula!"
						+" (" + this.getClass() + ")"
					, LOG.USUARIO);
		}
	}
	
	/**
	 * Lista as formações de forma simplificada de um item através da descrição ou código de barras conforme filtros gerados na tela.
	 * @param descOuCodBarras
	 * @param nLojas
	 * @return Itens com suas formações de preços realizadas
	 * @throws RNException
	 */
	public List<ItemFormacao> listaFormacoesPorItem(
			String descOuCodBarras
			, int[] nLojas)
					throws RNException {
		// Looks up formations of one item, given either its barcode or its description, for the
		// chosen stores, and adds each store's last formation cost. It only reads, so the client
		// connection is left in its default commit mode.
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(
							Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory
					.getDBConnection(
							Configuration.getClientDBConf(
								sessionObject.getEmpresa()
								, "central")); 
			// Every store is validated before the search text is checked.
			for(int nLoja : nLojas) {
				GeneralUtils.validaLoja(conDBUser, nLoja, this.getClass());
			}
			// Blank or whitespace-only text is rejected, and the text is trimmed before use, so "
			// 789 " searches for "789".
			if(descOuCodBarras == null || descOuCodBarras.trim().length() < 1) {
				throw new RNException(
						"O item informado é inválido!"
						, TIPO_LOG.ATIVIDADE
						, "O item informado para busca da formação de "
								+"preço é nulo ou vazio!"
								+" (" + this.getClass() + ")"
						, LOG.USUARIO);
			}
			descOuCodBarras=descOuCodBarras.trim();
			FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO=
					new FamiliaPrecoProdutoDAOJDBC(conDBUser);
			StDAO stDAO=new StDAOJDBC(conDBUser);
			ItemFormacaoDAO itemFormacaoDAO=
					new ItemFormacaoDAOJDBC(
							conDBUser
							, stDAO
							, familiaPrecoProdutoDAO);
			ItemDAO itemDAO=new ItemDAOJDBC(conDBUser);
			Map<Integer,String> colunasPreco = itemDAO.listaNomesColunasPreco();
			Map<Integer,String> colunasMargem = itemDAO.listaNomesColunasMargem();
			Map<Integer,String> colunasQtdAtacado = itemDAO.listaNomesColunasQtdAtacado();
			Map<Integer,String> colunasPrecoAtacado = itemDAO.listaNomesColunasPrecoAtacado();
			// Text made only of digits is treated as a barcode; any other text is looked up by
			// description. Either way, an item that is not found stops the listing.
			if(GeneralUtils.soNumero(descOuCodBarras)){
				Item item=itemDAO.buscaPorCodigoBarra(descOuCodBarras);
				if(item==null) {
					throw new RNException(
						"O item informado é inválido!"
						, TIPO_LOG.ATIVIDADE
						, "Item do código de barras "
							+descOuCodBarras+" não cadastrado!"
							+" (" + this.getClass() + ")"
						, LOG.USUARIO);
				}
			}else {
				Item item=itemDAO.buscaPorDescricao(descOuCodBarras);
				if(item==null) {
					throw new RNException(
						"O item informado é inválido!"
						, TIPO_LOG.ATIVIDADE
						, "Item da descrição "
							+descOuCodBarras
							+" não cadastrado!"
							+" (" + this.getClass() + ")"
						, LOG.USUARIO);
				}
				// After a description search, the found item's barcode replaces the text, so the
				// listing and the cost lookups below always query by barcode.
				descOuCodBarras=item.getCodigoBarra();
			}
			List<ItemFormacao> itens=itemFormacaoDAO.listaPorItem(
						descOuCodBarras
						, nLojas
						, colunasPreco
						, colunasMargem
						, colunasQtdAtacado
						, colunasPrecoAtacado);
			CustoLojaDAO custoLojaDAO=new CustoLojaDAOJDBC(conDBUser);
			// One cost query per store; the cost found for a store is copied onto every listed
			// formation of that store.
			for(int nLoja : nLojas) {
				CustoLoja custoLoja = 
					custoLojaDAO.buscaPorCodigoBarraELoja(
							descOuCodBarras
							, nLoja);
				if(custoLoja!=null) {
					for(ItemFormacao itemFormacao : itens) {
						if(itemFormacao.getnLoja()==nLoja) {
							itemFormacao.setCustoFormacao(
									custoLoja.getCustoFormacao());
						}
					}
				}
			}
			return itens;
		}catch (DAOException daoException) {
			// RNException from the checks above is not caught here, so it reaches the caller
			// without passing through ExceptionUtils.
			throw ExceptionUtils.trataDAOException(
					daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(
					connectionException, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBUser.close();
			}catch(Exception ex) {
				System.err.println("Erro no fechamento da "
					+ "conexão com banco de dados em " 
						+ this.getClass());
			}
			try {
				conServerDBLogs.close();
			}catch(Exception ex) {
				System.err.println("Erro no fechamento da "
					+ "conexão com banco de dados em " 
						+ this.getClass());
			}
		}
	}
	
	/**
	 * Lista as formações de forma simplificada através data inicial e data final do período e filtro de custos conforme tela.
	 * @param dataInicial
	 * @param dataFinal
	 * @param nLojas
	 * @return Itens com suas formações de preços realizadas
	 * @throws RNException
	 */
	public List<ItemFormacao> listaFormacoes(
			Date dataInicial
			, Date dataFinal
			, int[] nLojas
				, FILTRO_CUSTOS filtroCustos)
					throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(
							Configuration.getSystemDBConf());
			conDBUser =
					ConnectionFactory.getDBConnection(
	  					Configuration.getClientDBConf(
	  						sessionObject.getEmpresa()
	  						, "central")); 
			// Manual commit is needed because the custo filter can mark purchase records while
			// listing.
			conDBUser.setAutoCommit(false);
			// Requires valid dates and a non-null, non-empty store array.
			validaDados(dataInicial, dataFinal, nLojas);
			SefContribuinteDAO sefContribuinteDAO = 
					new SefContribuinteDAOJDBC(conDBUser);
			// A null entry in the returned store list means a selected store has no registration,
			// and the listing is refused.
			List<SefContribuinte> lojas = 
					sefContribuinteDAO.listaComNLojaEntre(nLojas);
			for(SefContribuinte loja : lojas) {
				if(loja==null) {
					throw new RNException(
						"Não foi possível encontrar o cadastro de"
								+" todas as lojas selecionadas!"
						, TIPO_LOG.ATIVIDADE
						, "Não foi possível gerar "
								+this.getClass()+
						", existe loja sem cadastro!"
						, LOG.USUARIO);
				}
			}
			ItemDAO itemDAO=new ItemDAOJDBC(conDBUser);
			Map<Integer, String> colunasPreco = 
				itemDAO.listaNomesColunasPreco();
			Map<Integer, String> colunasMargem = 
				itemDAO.listaNomesColunasMargem();
			Map<Integer, String> colunasQtdAtacado = 
				itemDAO.listaNomesColunasQtdAtacado();
			Map<Integer, String> colunasPrecoAtacado = 
				itemDAO.listaNomesColunasPrecoAtacado();
			FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO=
					new FamiliaPrecoProdutoDAOJDBC(conDBUser);
			StDAO stDAO=new StDAOJDBC(conDBUser);
			ItemFormacaoDAO itemFormacaoDAO=
					new ItemFormacaoDAOJDBC(
						conDBUser
						, stDAO
						, familiaPrecoProdutoDAO);
			// Lists formations in the date range for the selected stores, using the column maps to
			// read each store's price, margin and wholesale fields.
			List<ItemFormacao> itens=itemFormacaoDAO.lista(
					dataInicial
					, dataFinal
					, nLojas
					, colunasPreco
					, colunasMargem
					, colunasQtdAtacado
					, colunasPrecoAtacado);
			// Orders by description, then by store number for equal descriptions, so one item's
			// stores appear together in ascending order.
			itens.sort((itemA,itemB) ->{
				int comparacao=itemA.getDescricao()
						.compareTo(itemB.getDescricao());
				if(comparacao==0) {
					return Integer.compare(itemA.getnLoja()
							, itemB.getnLoja());
				}
				return comparacao;
			});
			
			// Filtering runs before costs are filled in, and it may remove rows from the list; any
			// other filter value keeps all rows.
			if(FILTRO_CUSTOS.CUSTOS_ALTERADOS.equals(filtroCustos)) {
				aplicaFiltroCusto(nLojas, conDBUser, itens);
			}
			// Sets the last formation cost on the rows that remain after filtering.
			setaCustosUltimaFormacao(nLojas, conDBUser, itens);
			// Makes permanent the purchase marks written by aplicaFiltroCusto; with no filter
			// there is nothing to commit.
			conDBUser.commit();
			return itens;
		}catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(
				sqlException, conServerDBLogs, sessionObject);
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(
				daoException, conServerDBLogs, sessionObject);
      	}catch (ConnectionException connectionException) {
      		throw ExceptionUtils.trataConnectionException(
      			connectionException, conServerDBLogs, sessionObject);
      	}finally {
			try {
				conDBUser.close();
			}catch(Exception ex) {
				System.err.println(
				"Erro no fechamento da conexão com banco de dados em " 
					+ this.getClass());
			}
	      	try {
	      		conServerDBLogs.close();
	      	}catch(Exception ex) {
	      		System.err.println(
	    		"Erro no fechamento da conexão com banco de dados em " 
	    			+ this.getClass());
	      	}
      	}
	}

	/**
	 * Loads each store's formation costs keyed by barcode and copies the cost onto that store's
	 * rows. Rows with no stored cost keep whatever value they already had.
	 */
	private void setaCustosUltimaFormacao(
			int[] nLojas
			, Connection conDBUser
			, List<ItemFormacao> itens)
					throws DAOException {
		CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
		// One map per store; a row is updated only when both its store matches and its barcode has
		// a cost.
		for(int nLoja : nLojas) {
			Map<String , CustoLoja> custosLoja = 
				custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
			for(ItemFormacao itemFormacao : itens) {
				CustoLoja custoLoja = custosLoja
						.get(itemFormacao.getCodigoBarra());
				if(itemFormacao.getnLoja()==nLoja && custoLoja!=null) {
					itemFormacao.setCustoFormacao(
							custoLoja.getCustoFormacao());
				}
			}
		}
	}
	
	/**
	 * Lista as formações de forma simplificada através de uma nota de entrada conforme tela.
	 * @param dataInicial
	 * @param dataFinal
	 * @param nNota
	 * @param nLojas
	 * @return Itens com suas formações de preços realizadas
	 * @throws RNException
	 */
	public List<ItemFormacao> listaFormacoes(
			Date dataInicial
			, Date dataFinal
			, int nNota
			, int[] nLojas
			, FILTRO_CUSTOS filtroCustos)
					throws RNException {
		// Same flow as the date-range listing, but limited to one note. Unlike the other two
		// listings, the result keeps the DAO's order and is not sorted.
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(
							Configuration.getSystemDBConf());
			conDBUser =
					ConnectionFactory.getDBConnection(
		  					Configuration.getClientDBConf(
		  						sessionObject.getEmpresa()
		  						, "central")); 
			conDBUser.setAutoCommit(false);
			// Requires valid dates, a non-empty store array and a note number other than 0.
			validaDados(dataInicial, dataFinal, nNota, nLojas);
			SefContribuinteDAO sefContribuinteDAO = 
					new SefContribuinteDAOJDBC(conDBUser);
			List<SefContribuinte> lojas = 
					sefContribuinteDAO.listaComNLojaEntre(nLojas);
			for(SefContribuinte loja : lojas) {
				if(loja==null) {
					throw new RNException(
						"Não foi possível encontrar o cadastro de"
									+" todas as lojas selecionadas!"
						, TIPO_LOG.ATIVIDADE
						, "Não foi possível gerar "
									+this.getClass()+
						", existe loja sem cadastro!"
						, LOG.USUARIO);
				}
			}
			ItemDAO itemDAO=new ItemDAOJDBC(conDBUser);
			Map<Integer,String> colunasPreco=itemDAO.listaNomesColunasPreco();
			Map<Integer,String> colunasMargem=itemDAO.listaNomesColunasMargem();
			Map<Integer,String> colunasQtdAtacado=itemDAO.listaNomesColunasQtdAtacado();
			Map<Integer,String> colunasPrecoAtacado=itemDAO.listaNomesColunasPrecoAtacado();
			FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO=
					new FamiliaPrecoProdutoDAOJDBC(conDBUser);
			StDAO stDAO=new StDAOJDBC(conDBUser);
			ItemFormacaoDAO itemFormacaoDAO=
					new ItemFormacaoDAOJDBC(
							conDBUser
							, stDAO
							, familiaPrecoProdutoDAO);
			// The note and date range are both passed to the DAO together with the column maps.
			List<ItemFormacao> itens=itemFormacaoDAO.listaPorNota(
					dataInicial
					, dataFinal
					, nNota
					, nLojas
					, colunasPreco
					, colunasMargem
					, colunasQtdAtacado
					, colunasPrecoAtacado);
			
			if(FILTRO_CUSTOS.CUSTOS_ALTERADOS.equals(filtroCustos)) {
				aplicaFiltroCusto(nLojas, conDBUser, itens);
			}
			setaCustosUltimaFormacao(nLojas, conDBUser, itens);
			conDBUser.commit();
			return itens;
		}catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(
					sqlException
					, conServerDBLogs
					, sessionObject);
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(
					daoException
					, conServerDBLogs
					, sessionObject);
		}catch (ConnectionException
				connectionException) {
			throw ExceptionUtils.trataConnectionException(
				connectionException, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBUser.close();
			}catch(Exception ex) {
				System.err.println(
						"Erro no fechamento da conexão com banco de"+
						" dados em " + this.getClass());
			}
	      	try {
	      		conServerDBLogs.close();
	      	}catch(Exception ex) {
	      		System.err.println(
	      				"Erro no fechamento da conexão com banco "+
	      				"de dados em " + this.getClass());
	      	}
      	}
	}
	/**
	 * Lista as formações de forma simplificada de uma nota conforme filtros passados na tela.
	 * @param nNota
	 * @param nLojas
	 * @return Itens com suas formações de preços realizadas
	 * @throws RNException
	 */
	public List<ItemFormacao> listaFormacoes(
			int nNota
			, int[] nLojas
			, FILTRO_CUSTOS filtroCustos)
					throws RNException {
		// Lists the formations of one note for the chosen stores, sorted like the date listing;
		// the same filter and cost steps follow.
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(
							Configuration.getSystemDBConf());
			conDBUser =
					ConnectionFactory.getDBConnection(
		  					Configuration.getClientDBConf(
		  						sessionObject.getEmpresa()
		  						, "central")); 
			conDBUser.setAutoCommit(false);
			// Only a null or empty store array or a note number of 0 is rejected; dates are not
			// involved here.
			validaDados(
					nNota
					, nLojas);
			SefContribuinteDAO sefContribuinteDAO = 
					new SefContribuinteDAOJDBC(conDBUser);
			List<SefContribuinte> lojas = 
					sefContribuinteDAO.listaComNLojaEntre(nLojas);
			for(SefContribuinte loja : lojas) {
				if(loja==null) {
					throw new RNException(
						"Não foi possível encontrar o cadastro de" +
						" todas as lojas selecionadas!"
						, TIPO_LOG.ATIVIDADE
						, "Não foi possível gerar "+this.getClass()+
						", existe loja sem cadastro!"
						, LOG.USUARIO);
				}
			}
			ItemDAO itemDAO=new ItemDAOJDBC(conDBUser);
			Map<Integer,String> colunasPreco=itemDAO.listaNomesColunasPreco();
			Map<Integer,String> colunasMargem=itemDAO.listaNomesColunasMargem();
			Map<Integer,String> colunasQtdAtacado=itemDAO.listaNomesColunasQtdAtacado();
			Map<Integer,String> colunasPrecoAtacado=itemDAO.listaNomesColunasPrecoAtacado();
			FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO=
					new FamiliaPrecoProdutoDAOJDBC(conDBUser);
			StDAO stDAO=new StDAOJDBC(conDBUser);
			ItemFormacaoDAO itemFormacaoDAO=
					new ItemFormacaoDAOJDBC(
							conDBUser
							, stDAO
							, familiaPrecoProdutoDAO);
			List<ItemFormacao> itens=itemFormacaoDAO.listaPorNota(
					nNota
					, nLojas
					, colunasPreco
					, colunasMargem
					, colunasQtdAtacado
					, colunasPrecoAtacado);
			// Orders by description, then by store number.
			itens.sort((itemA,itemB) ->{
				int comparacao=itemA.getDescricao()
						.compareTo(itemB.getDescricao());
				if(comparacao==0) {
					return Integer.compare(itemA.getnLoja()
							, itemB.getnLoja());
				}
				return comparacao;
			});
			if(FILTRO_CUSTOS.CUSTOS_ALTERADOS.equals(filtroCustos)) {
				aplicaFiltroCusto(nLojas, conDBUser, itens);
			}
			setaCustosUltimaFormacao(nLojas, conDBUser, itens);
			conDBUser.commit();
			return itens;
		}catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(
					sqlException
					, conServerDBLogs
					, sessionObject);
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(
					daoException
					, conServerDBLogs
					, sessionObject);
		}catch (ConnectionException 
				connectionException) {
			throw ExceptionUtils.trataConnectionException(
				connectionException, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBUser.close();
			}catch(Exception ex) {
				System.err.println(
						"Erro no fechamento da conexão com banco de"+
						" dados em " + this.getClass());
			}
	      	try {
	      		conServerDBLogs.close();
	      	}catch(Exception ex) {
	      		System.err.println(
	      				"Erro no fechamento da conexão com banco "+
	      				"de dados em " + this.getClass());
	      	}
      	}
	}
	
	/**
	 * Checks for the date-and-note listing: dates through GeneralUtils.validaDatas first, then the
	 * store array, then the note number.
	 */
	private void validaDados(
			Date dataInicial
			, Date dataFinal
			, int nNota
			, int[] nLojas) throws RNException {
		GeneralUtils.validaDatas(
				dataInicial
				, dataFinal
				, this.getClass());
		if(nLojas==null) {
			throw new RNException(
					"Lojas inválidas!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nLojas é nulo!"
					, LOG.USUARIO);
		}
		if(nLojas.length < 1) {
			throw new RNException(
					"Lojas inválidas!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nLojas está vazio!"
					, LOG.USUARIO);
		}
		// Only 0 is rejected; any other int value, including a negative one, passes.
		if(nNota==0) {
			throw new RNException(
					"Nota inválida!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nNota é inválido(0)!"
					, LOG.USUARIO);
		}
	}
	
	/**
	 * The same store and note checks as the date-and-note variant, without the date check.
	 */
	private void validaDados( 
			int nNota
			, int[] nLojas) throws RNException {
		if(nLojas==null) {
			throw new RNException(
					"Lojas inválidas!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nLojas é nulo!"
					, LOG.USUARIO);
		}
		if(nLojas.length < 1) {
			throw new RNException(
					"Lojas inválidas!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nLojas está vazio!"
					, LOG.USUARIO);
		}
		if(nNota==0) {
			throw new RNException(
					"Nota inválida!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nNota é inválido(0)!"
					, LOG.USUARIO);
		}
	}

	/**
	 * For each store, rows whose current cost equals the stored formation cost for that barcode
	 * are treated as already formed. Their purchase record is marked by nReg, and the rows are
	 * dropped from the list. The rows that remain are those whose cost differs or that have no
	 * stored cost.
	 */
	private void aplicaFiltroCusto(
			int[] nLojas
			, Connection conDBUser
			, List<ItemFormacao> itens
				) throws DAOException {
		CustoLojaDAO custoLojaDAO = 
				new CustoLojaDAOJDBC(conDBUser);
		CompraProdutosDAO compraProdutosDAO = 
				new CompraProdutosDAOJDBC(conDBUser);
		List<ItemFormacao> 
			itensParaRemover = new ArrayList<ItemFormacao>();
		// The cost query for each store is limited to the barcodes present in the list, so
		// unrelated items are not loaded.
		for(int nLoja : nLojas) {
			Map<String , CustoLoja> map = 
				custoLojaDAO.mapeiaComCodigoBarrasPorLoja(
					nLoja
					, itens.stream().map(Item::getCodigoBarra)
						.toArray(String []::new));
			// With no stored costs for the store, none of its rows are touched.
			if(map.size() > 0) {
				for(ItemFormacao item : itens) {
					if(item.getnLoja()!=nLoja) continue;
					CustoLoja custoLoja = map.get(item.getCodigoBarra());
					if(custoLoja == null) continue;
					// A match both flags the purchase entry through the client connection and
					// queues the row for removal; the caller's commit makes the flag permanent.
					if(item.getCusto() == 
						custoLoja.getCustoFormacao()) {
						compraProdutosDAO
						.setaFormacaoPrecoTrue(item.getnReg());
						itensParaRemover.add(item);
					}
				}
			}
		}
		// Removal happens after all loops, since removing while iterating over the same list would
		// fail with a concurrent modification.
		for(ItemFormacao item : itensParaRemover) {
			itens.remove(item);
		}
	}

	/**
	 * Checks for the date-range listing: valid dates and a non-null, non-empty store array, with
	 * no note involved.
	 */
	private void validaDados(Date dataInicial, Date dataFinal, int[] nLojas) 
			throws RNException {
		GeneralUtils.validaDatas(dataInicial, dataFinal, this.getClass());
		if(nLojas==null) {
			throw new RNException(
					"Lojas inválidas!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nLojas é nulo!"
					, LOG.USUARIO);
		}
		if(nLojas.length < 1) {
			throw new RNException(
					"Lojas inválidas!"
					, TIPO_LOG.ATIVIDADE
					, "Não foi possível gerar "+this.getClass()+
					", porque o nLojas está vazio!"
					, LOG.USUARIO);
		}
	}

}
