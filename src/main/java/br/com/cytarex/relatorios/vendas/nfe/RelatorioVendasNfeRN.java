/*
 * Builds the NFe sales report for one store and a date range. It opens a connection to the system
 * log database and to the company's "central" database, validates the input and looks up the
 * store. It then lists the purchase records of the NFe sale movement type in the range and matches
 * the catalogue items by barcode to total each item's value and stock quantity. Any DAO,
 * connection or validation error is handed to ExceptionUtils together with the log connection, and
 * the resulting exception is thrown. Both connections are closed in the finally block whatever the
 * outcome.
 */
package br.com.cytarex.relatorios.vendas.nfe;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ComprasDAO;
import br.com.cytarex.dao.ComprasDAOJDBC;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CompraProdutos;
import br.com.cytarex.modelo.Compras;
import br.com.cytarex.modelo.ItemCompras;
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
import java.util.List;
import java.util.stream.Collectors;

public class RelatorioVendasNfeRN {

	private SessionObject sessionObject;
	
	public RelatorioVendasNfeRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	public RelatorioVendasNfe gera(Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			
			// The log connection is opened first because every catch handler receives it. If this
			// call fails, the handler gets null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser  =  ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
			
			// Validation runs after the connections are open, so invalid input is also routed
			// through trataRNException with the log connection.
			validaDados(nLoja, dataInicial, dataFinal);
			
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			// A store number with no registration raises a user-facing message plus a detailed log
			// text. The catch below then processes it like any other RNException.
			if(loja == null)
				throw new RNException("Não foi possível encontrar o cadastro desta loja!"
						            , TIPO_LOG.ATIVIDADE
						            , new StringBuilder("Não foi possível gerar ").append(this.getClass()).append(", loja ").append(nLoja).append(" não possui cadastro!").toString()
						            , LOG.USUARIO);
			
			ComprasDAO comprasDAO = new ComprasDAOJDBC(conDBUser);
			ArrayList<Compras> compras = comprasDAO.listaPorLojaEMovimentacaoComDataRectoEntre(dataInicial, dataFinal, nLoja, GeneralUtils.getMovimentacaoVendaNfe());
			
			// Collects each distinct barcode that appears in any product line of the selected
			// purchases.
			List<String> cods = compras.stream().flatMap(c -> c.getProdutos().stream()).map(CompraProdutos::getCodigoBarra).distinct().collect(Collectors.toList());
			// Loads the whole item catalogue and keeps only items whose barcode is in that list.
			// Each match is converted to an ItemCompras, which carries its own list of purchases
			// and totals.
			List<ItemCompras> itens = new ItemDAOJDBC(conDBUser).lista().stream().filter(i -> cods.contains(i.getCodigoBarra())).map(item -> GeneralUtils.converteItemEmItemCompras(item)).collect(Collectors.toList());

			// associa a cada item as compras que o contêm e soma seus valores e quantidades
			for (ItemCompras item : itens) {
				// A purchase is added to an item at most once, even when several of its product
				// lines share the item's barcode.
				for (Compras compra : compras) {
					if(compra.getProdutos().stream().map(CompraProdutos::getCodigoBarra).collect(Collectors.toList()).contains(item.getCodigoBarra()))
						item.getCompras().add(compra);
				}
				// Sums only the product lines whose barcode equals the item's. For example, two
				// purchases with matching lines of 10.0 and 5.0 give 15.0.
				item.setValorTotal(item.getCompras().stream().flatMap(c -> c.getProdutos().stream()).filter(cp -> cp.getCodigoBarra().equals(item.getCodigoBarra())).mapToDouble(CompraProdutos::getTotal).sum());
				item.setQtdEntradaEstoqueTotal(item.getCompras().stream().flatMap(c -> c.getProdutos().stream()).filter(cp -> cp.getCodigoBarra().equals(item.getCodigoBarra())).mapToDouble(CompraProdutos::getQtdEntradaEstoque).sum());
			}
			
			
			RelatorioVendasNfe relatorio = new RelatorioVendasNfe();
			relatorio.setLoja(loja);
			relatorio.setDataInicial(dataInicial);
			relatorio.setDataFinal(dataFinal);
			relatorio.setItens(itens);
			// The report total is the sum of every purchase's note total, not of the item totals.
			// Lines with barcodes missing from the catalogue therefore still count here.
			relatorio.setValorTotal(compras.stream().mapToDouble(Compras::getTotalNota).sum());

			return relatorio;
			
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
		} finally {
			// Each close has its own try, so a failure on one connection does not skip the other.
			// A connection that was never opened makes close throw, and the catch only prints a
			// message.
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechmaneto da conexão com banco de dados em ").append(this.getClass()).toString());
			}
		}
	}
	
	/**
	 * The checks run in order: store, initial date, final date, range. The first failure stops the
	 * rest.
	 */
	private void validaDados(Integer nLoja, Date dataInicial, Date dataFinal) throws RNException {
		
		if(nLoja == null)
			throw new RNException("Loja inválida!"
					            , TIPO_LOG.ATIVIDADE
					            , new StringBuilder("Não foi possível gerar ").append(this.getClass()).append(", o nloja é nulo!").toString()
					            , LOG.USUARIO);
		
		if(dataInicial == null)
			throw new RNException("Data inicial inválida!"
		            , TIPO_LOG.ATIVIDADE
		            , new StringBuilder("Não foi possível gerar ").append(this.getClass()).append(", a data inicial é nula!").toString()
		            , LOG.USUARIO);
		
		if(dataFinal == null)
			throw new RNException("Data final inválida!"
		            , TIPO_LOG.ATIVIDADE
		            , new StringBuilder("Não foi possível gerar ").append(this.getClass()).append(", a data final é nula!").toString()
		            , LOG.USUARIO);
		
		// after is strict, so equal initial and final dates are accepted as a one-instant range.
		if(dataInicial.after(dataFinal))
			throw new RNException("A data inicial não pode ser posterior a data final inválida!"
		            , TIPO_LOG.ATIVIDADE
		            , new StringBuilder("Não foi possível gerar ").append(this.getClass()).append(", a data inicial é posterior a data final!").toString()
		            , LOG.USUARIO);
	}
	
}
