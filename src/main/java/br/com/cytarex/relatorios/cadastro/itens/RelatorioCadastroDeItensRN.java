/*
 * Builds the item-registration report. gera opens a system log connection and the "central" client
 * connection for the session's company, then checks the inputs with validaDados. It fills a
 * RelatorioCadastroDeItens with the date, the selected stores, the sector label, the item list and
 * one show flag per requested piece of information. DAO and connection failures are turned into
 * RNException by ExceptionUtils, which is given the log connection, and both connections are
 * closed in finally.
 */
package br.com.cytarex.relatorios.cadastro.itens;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.GrupoDAO;
import br.com.cytarex.dao.GrupoDAOJDBC;
import br.com.cytarex.dao.GrupoSubDAO;
import br.com.cytarex.dao.GrupoSubDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;

public class RelatorioCadastroDeItensRN{
	
	private SessionObject sessionObject;
	
	public RelatorioCadastroDeItensRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	public RelatorioCadastroDeItens gera(LinkedList<Integer> nLojas, HashSet<INFORMACOES_DE_CADASTRO> informacoesDesejadas, Integer codSetor,
			Integer codSubSetor, String []codigosBarras) throws RNException {
		RelatorioCadastroDeItens relatorioCadastroDeItens = null;
		Connection conServerDBLogs = null, conDBUser = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// Validation must come before the sector comparison below, which unboxes codSetor and
			// would fail on null; because the connections are already open, a rejected input still
			// reaches the finally block that closes them.
			validaDados(nLojas, informacoesDesejadas, codSetor);
			relatorioCadastroDeItens = new RelatorioCadastroDeItens();
			relatorioCadastroDeItens.setData(new Date());
			relatorioCadastroDeItens.setnLojas(nLojas);
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);
			relatorioCadastroDeItens.setSetor((codSetor>=0)?grupoDAO.buscaPorCod(codSetor).getDescricao():"TODOS");
			ArrayList<Item> itens = null;
			// A non-empty barcode array takes precedence, so the sector arguments then only affect
			// the sector label.
			if (codigosBarras != null && codigosBarras.length > 0) {
				itens = itemDAO.lista(codigosBarras);
			} else {
				// Example: codSetor -1 lists every item; codSetor 5 with codSubSetor null or -1
				// lists group 5; codSetor 5 with codSubSetor 3 records the subsector description
				// and lists group 5, subgroup 3.
				if(codSetor<0) {
					itens = itemDAO.lista();
				}else if(codSubSetor==null || codSubSetor<0) {
					itens = itemDAO.listaPorGrupo(codSetor);
				} else {
					GrupoSubDAO grupoSubDAO = new GrupoSubDAOJDBC(conDBUser);
					relatorioCadastroDeItens.setSubSetor(grupoSubDAO.buscaPorCod(codSubSetor).getDescricao());
					itens = itemDAO.listaPorGrupoESubGrupo(codSetor, codSubSetor);
				}
				// Deactivated items are dropped only on these sector paths; items requested by
				// barcode are kept even when deactivated.
				itens.removeIf(i -> i.getDesativado());
			}
			relatorioCadastroDeItens.setItens(itens);
			// Each requested option only turns its flag on and nothing here sets one to false, so
			// unrequested columns keep the report's default.
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.PRECO_VENDA)) {
				relatorioCadastroDeItens.setMostraPrecoVenda(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.MARGEM_DE_CADASTRO)) {
				relatorioCadastroDeItens.setMostraMargemCadastro(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.ULTIMO_CUSTO)) {
				relatorioCadastroDeItens.setMostraUltimoCusto(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.ALIQUOTA)) {
				relatorioCadastroDeItens.setMostraAliquota(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.NCM)) {
				relatorioCadastroDeItens.setMostraCodigoNcm(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.PISCOFINS)) {
				relatorioCadastroDeItens.setMostraPisCofins(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.BASE_DE_CREDITO_PIS)) {
				relatorioCadastroDeItens.setMostraBaseCreditoPis(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.UNIDADE_COMERCIAL)) {
				relatorioCadastroDeItens.setMostraUnidadeComercial(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.UNIDADE_ESTOQUE)) {
				relatorioCadastroDeItens.setMostraUnidadeEstoque(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.IPI)) {
				relatorioCadastroDeItens.setMostraIpi(true);
			}
			if(informacoesDesejadas.contains(INFORMACOES_DE_CADASTRO.PERCENTUAL_IPI)) {
				relatorioCadastroDeItens.setMostraPercentualIpi(true);
			}
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// Each close has its own try, so a failure on one is printed to stderr and the other
			// is still closed; this includes a connection that was never opened because an earlier
			// step threw.
			try {
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}
		return relatorioCadastroDeItens;
	}

	/**
	 * Throws an RNException with a user message, TIPO_LOG.ATIVIDADE, a detail message and
	 * LOG.USUARIO when the store list or the information set is null or empty, or when the sector
	 * code is null; the subsector and the barcodes are not checked.
	 */
	private void validaDados(LinkedList<Integer> lojas, HashSet<INFORMACOES_DE_CADASTRO> informacoesDesejadas, Integer codSetor) throws RNException {
		if(lojas==null) {
			throw new RNException("Selecione pelo menos uma loja!", TIPO_LOG.ATIVIDADE, "A lista de lojas selecionadas para relatório de cadastro de itens é nula!", LOG.USUARIO);
		}else if(lojas.size()<1) {
			throw new RNException("Selecione pelo menos uma loja!", TIPO_LOG.ATIVIDADE, "A lista de lojas selecionadas para relatório de cadastro de itens não possui nenhuma loja!", LOG.USUARIO);
		}
		if(informacoesDesejadas==null) {
			throw new RNException("Selecione pelo menos uma opção no item informações!", TIPO_LOG.ATIVIDADE, "A lista de informações selecionadas para relatório de cadastro de itens é nula!", LOG.USUARIO);
		}else if(informacoesDesejadas.size()<1) {
			throw new RNException("Selecione pelo menos uma informação desejada para o item!", TIPO_LOG.ATIVIDADE, "A lista de informações selecionadas para relatório de cadastro de itens não possui nenhuma informação!", LOG.USUARIO);
		}
		if(codSetor==null) {
			throw new RNException("Informe o setor para a busca!", TIPO_LOG.ATIVIDADE, "O setor informado tem código "+codSetor+" inválido!", LOG.USUARIO);
		}
	}
}
