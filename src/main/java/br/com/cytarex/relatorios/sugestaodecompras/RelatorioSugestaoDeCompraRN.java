/*
 * Builds the purchase-suggestion report for one supplier and store. It loads the candidate items,
 * optionally fills each item's latest bonus entry in parallel, attaches sales totals for the
 * turnover period, and computes how many packages to order. The central client connection serves
 * every lookup, while the system connection is used only when turning failures into exceptions.
 * Items are changed in place and returned inside the report, so the bonus step must finish before
 * the report is built.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.dao.ItemVendaDAO;
import br.com.cytarex.dao.ItemVendaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.VendedorDAO;
import br.com.cytarex.dao.VendedorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.ItemVenda;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RelatorioSugestaoDeCompraRN
{
    /**
     * Supplies the company for the client connection, is passed to each BonificacaoRN task, and is
     * used by the exception handlers.
     */
    private final SessionObject sessionObject;

    public RelatorioSugestaoDeCompraRN(SessionObject sessionObject)
    {
	this.sessionObject = sessionObject;
    }

    public RelatorioSugestaoDeCompras geraV2(boolean estoque, int codFornecedor, LocalDate dataInicialGiro, LocalDate dataFinalGiro, boolean soTributados, int nLoja, int reposicao, boolean trazerUltimaBonificacao,
	    Long idVendedor) throws RNException
    {
	Connection conServerDBLogs = null;
	Connection conDBUser = null;
	try
	{
	    conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
	    conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

	    ItemSugestaoDeComprasDAO itemSugestaoDeComprasDAO = new ItemSugestaoDeCompraDAOJDBC(conDBUser);
	    VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);

	    Vendedor vendedor = null;
	    List<ItemSugestaoDeCompras> itens;

	    // With a vendor id, the vendor must exist and share codFornecedor, or an RNException is
	    // thrown before any item is listed; otherwise every item of the supplier is listed.
	    if (idVendedor != null && idVendedor > 0)
	    {
		vendedor = vendedorDAO.buscaPorId(idVendedor);

		if (vendedor == null || !vendedor.getCodFornecedor().equals(codFornecedor))
		    throw new RNException("Vendedor inválido!", TIPO_LOG.ATIVIDADE, new StringBuilder("Vendedor ").append(idVendedor).append(" não pertence ao fornecedor ").append(codFornecedor).append("! ")
			    .append(getClass()).toString(), LOG.USUARIO);

		itens = itemSugestaoDeComprasDAO.listaPorVendedor(idVendedor, codFornecedor, nLoja, soTributados);
	    }
	    else
		itens = itemSugestaoDeComprasDAO.listaPorFornecedor(codFornecedor, nLoja, soTributados);

	    if (trazerUltimaBonificacao)
	    {
		LocalDate hoje = LocalDate.now();

		int cores = Runtime.getRuntime().availableProcessors();
		int qtdItens = itens.size();
		int tamanhoMedioCadaLista;

		// Divide os itens em partes para buscar as bonificações em paralelo
		if (cores > 1)
		    tamanhoMedioCadaLista = Math.round(qtdItens / (cores / 2));
		else
		    tamanhoMedioCadaLista = qtdItens;

		// An empty item list gives size 0, which partition rejects, so 1 is used; partition then
		// yields no sublists and the pool below still gets at least one thread.
		List<List<ItemSugestaoDeCompras>> subListasItens = Lists.partition(itens, tamanhoMedioCadaLista == 0 ? 1 : tamanhoMedioCadaLista);

		int threads = Math.max(1, subListasItens.size());
		ExecutorService poolThreads = Executors.newFixedThreadPool(threads);
		Set<Future<Map<String, Entrada>>> setThreads = new HashSet<>();

		for (List<ItemSugestaoDeCompras> parteItens : subListasItens)
		    setThreads.add(poolThreads.submit(new BonificacaoRN(sessionObject, parteItens, nLoja, hoje)));

		// get() blocks until that part is done; a failure inside a task surfaces here as an
		// exception and goes to the generic catch below.
		for (Future<Map<String, Entrada>> future : setThreads)
		{
		    Map<String, Entrada> ultimasBonificacoes = future.get();

		    for (Map.Entry<String, Entrada> entry : ultimasBonificacoes.entrySet())
		    {
			// Scans the full list for the first item with the returned barcode; barcodes with no
			// matching item are skipped.
			ItemSugestaoDeCompras item = itens.parallelStream().filter(i -> i.getCodigoBarra().equals(entry.getKey())).findFirst().orElse(null);

			if (item != null)
			{
			    Entrada bonificacao = entry.getValue();

			    if (bonificacao != null)
			    {
				// Margin is sale price over bonus cost minus 100, e.g. price 15 and cost 10 give
				// 1500 / 10 - 100 = 50; a zero or negative cost sets 100.
				if (bonificacao.getCusto() > 0)
				    bonificacao.setMargem(((((item.getPrecoVenda() * 100) / bonificacao.getCusto())) - 100));
				else
				    bonificacao.setMargem(100);

				item.setUltimaBonificacao(bonificacao);
			    }
			    else
				item.setUltimaBonificacao(null);
			}
		    }
		}

		// Runs only after every future has been read, so no task is still pending when the pool
		// stops taking work.
		poolThreads.shutdown();
	    }

	    // Inclusive day count: a start and end 29 days apart give 30.
	    int qtdDiasGiro = (int) ChronoUnit.DAYS.between(dataInicialGiro, dataFinalGiro) + 1;

	    // A zero or negative coverage means covering the same number of days as the period.
	    if (reposicao <= 0)
		reposicao = qtdDiasGiro;

	    Date dataInicial = GeneralUtils.localDateToDate(dataInicialGiro);
	    Date dataFinal = GeneralUtils.localDateToDate(dataFinalGiro);
	    // The store and period choose which schemas the sales grouping reads.
	    String schemas[] = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja).toArray(new String[0]);

	    ItemVendaDAO itemVendaDAO = new ItemVendaDAOJDBC(conDBUser);

	    // Sales are keyed by barcode, the same key used to match items below.
	    Map<String, ItemVenda> vendas = itemVendaDAO.agrupaAsMap(dataInicialGiro, dataFinalGiro, schemas);

	    // The lambda needs an effectively final copy, because reposicao may be reassigned above.
	    int diasReposicao = reposicao;

	    itens.forEach(item ->
	    {
		ItemVenda itemVenda = vendas.get(item.getCodigoBarra());
		Venda venda = new Venda();

		// An item with no sales still gets a Venda with zero quantity, value and giro, so the
		// suggestion below sees a zero rate.
		if (itemVenda != null)
		{
		    venda.setDataFinal(dataFinalGiro);
		    venda.setDataInicial(dataInicialGiro);
		    venda.setQtd(itemVenda.getQtdTotal());
		    venda.setValorTotal(itemVenda.getValorTotal());
		    venda.setGiro(itemVenda.getValorTotal() / itemVenda.getQtdTotal());
		}
		else
		{
		    venda.setDataFinal(dataFinalGiro);
		    venda.setDataInicial(dataInicialGiro);
		    venda.setQtd(0);
		    venda.setValorTotal(0);
		    venda.setGiro(0);
		}

		item.setVenda(venda);

		Entrada ultimaCompra = item.getUltimaEntrada();
		// qtd is a double, so this is not integer division: 60 units over 30 days gives 2 per day.
		double giro = venda.getQtd() / qtdDiasGiro;
		double sugestaoDeCompra;

		if (estoque)
		{
		    double qtdEstoque = (item.getEstoque() != null ? item.getEstoque().getQtd() : 0);

		    // Example: 2 per day for 15 days is 30, minus 6 in stock is 24, over a package of 12
		    // gives 2; without stock it is 30 / 12 = 2.5, rounded up to 3.
		    sugestaoDeCompra = ((giro * diasReposicao) - qtdEstoque) / ultimaCompra.getQtdEmb();
		}
		else
		    sugestaoDeCompra = (giro * diasReposicao) / ultimaCompra.getQtdEmb();

		SugestaoCompra sugestaoCompra = new SugestaoCompra();

		sugestaoCompra.setReposicaoPara(diasReposicao);
		sugestaoCompra.setSugestao(Math.ceil(sugestaoDeCompra));

		// The suggestion is stored on the item's last purchase entry, not on the item itself.
		ultimaCompra.setSugestaoCompra(sugestaoCompra);
	    });

	    // The sales map is no longer needed once every item holds its own Venda.
	    vendas.clear();

	    FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
	    Fornecedor fornecedor = fornecedorDAO.buscaPorCodFornecedor(codFornecedor);

	    SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
	    SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);

	    RelatorioSugestaoDeCompras relatorio = new RelatorioSugestaoDeCompras();

	    relatorio.setCodFornecedor(codFornecedor);
	    relatorio.setDataFimGiro(dataFinalGiro);
	    relatorio.setDataInicioGiro(dataInicialGiro);
	    relatorio.setFornecedor(fornecedor.getNome());
	    relatorio.setGiroComBaseNoEstoque(estoque);
	    relatorio.setItens(itens);
	    relatorio.setLoja(loja);
	    relatorio.setReposicao(reposicao);
	    relatorio.setVendedor(vendedor);

	    return relatorio;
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
	    // Each connection is closed in its own try, so a failure closing one does not skip the
	    // other; close failures are only printed.
	    try
	    {
		conDBUser.close();
	    }
	    catch (Exception exception)
	    {
		System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
	    }

	    try
	    {
		conServerDBLogs.close();
	    }
	    catch (Exception exception)
	    {
		System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
	    }
	}
    }
}
