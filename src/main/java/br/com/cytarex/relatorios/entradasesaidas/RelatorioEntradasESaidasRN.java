/*
 * Builds the entries-and-exits report for one store and a date range, either for chosen barcodes
 * or for every item. Each gera opens the system and client connections and checks its input and
 * the store. It then pulls entry and exit movements through EntradaDAO and SaidaDAO, sorts them by
 * item description and groups them by barcode with agrupaItens. Items whose price logs show a
 * previous price of zero are marked new, balance quantities are added, and a
 * RelatorioEntradasESaidas is filled. DAO and connection failures are turned into RNException by
 * ExceptionUtils, and both connections are closed in every path.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.BalancoProdutosDAO;
import br.com.cytarex.dao.BalancoProdutosDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.LogPreco2DAO;
import br.com.cytarex.dao.LogPreco2DAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.BalancoProduto;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.LogPreco2;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioEntradasESaidasRN {

    /**
     * Supplies the company used to pick the client database and is handed to the exception
     * handlers; it is set once per instance.
     */
    private SessionObject sessionObject;

    public RelatorioEntradasESaidasRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Report for the given barcodes only. Every barcode must exist as an item, and the movements,
     * price logs and balance rows are all filtered by the same codes.
     */
    public RelatorioEntradasESaidas gera(Date dataInicial, Date dataFinal,
                                         int nLoja, String[] codsBarras) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {
            // The system connection opens first, so if the client connection then fails the
            // connection handler still receives it.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // Runs after both connections are open. An RNException from here or from the checks
            // below is not caught, so it reaches the caller directly while finally still closes
            // the connections.
            validaDados(dataInicial, dataFinal, nLoja, codsBarras);

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
            if (loja == null) throw new RNException("Loja inv\u00e1lida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " para " + this.getClass() + " n\u00e3o existe!", LOG.USUARIO);

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
            List<Item> itensSelecionados = itemDAO.lista(codsBarras);
            // Compares counts only: three barcodes with two registered items gives 2 != 3 and the
            // report is refused.
            if (itensSelecionados.size() != codsBarras.length) {
                throw new RNException("Itens inv\u00e1lidos!", TIPO_LOG.ATIVIDADE, "Os itensSelecionados n\u00e3o est\u00e3o todos cadastrados! (" + this.getClass() + ")", LOG.USUARIO);
            }

            Map<String, MovimentacoesItem> itens = new HashMap<>();
            List<Movimento> movimentos = new ArrayList<>();
            EntradaDAO entradaDAO = new EntradaDAOJDBC(conDBUser);
            movimentos.addAll(entradaDAO.listaPorLojaEPeriodo(nLoja, dataInicial, dataFinal, codsBarras));
            SaidaDAO saidaDAO = new SaidaDAOJDBC(conDBUser);
            movimentos.addAll(saidaDAO.listaPorLojaEPeriodo(nLoja, dataInicial, dataFinal, codsBarras));

            // Sorts by item description before grouping. List.sort is stable, so movements with
            // the same description keep entries ahead of exits in the order handed to agrupaItens.
            movimentos.sort((m1, m2) -> m1.getDescricaoItem().compareTo(m2.getDescricaoItem()));

            agrupaItens(itens, movimentos);
            movimentos.clear();

            LogPreco2DAO logPreco2DAO = new LogPreco2DAOJDBC(conDBUser);
            Map<String, List<LogPreco2>> mapLogs = logPreco2DAO.mapeiaLogsComCodigoBarra(dataInicial, dataFinal, codsBarras, nLoja);
            // An item is flagged new when any price log in the period has a previous price of 0;
            // items without logs keep their default flag.
            itens.values().forEach(i -> {
                List<LogPreco2> logsItem = mapLogs.get(i.getCodigoBarra());
                if (logsItem != null) {
                    for (LogPreco2 logPreco2 : logsItem) {
                        if (logPreco2.getPrecoAnterior() == 0) {
                            i.setNovo(true);
                        }
                    }
                }
            });

            BalancoProdutosDAO balancoProdutosDAO = new BalancoProdutosDAOJDBC(conDBUser);
            List<BalancoProduto> produtosBalanco = balancoProdutosDAO.lista(nLoja, codsBarras);
            // Balance quantities are summed per trimmed barcode, so two balance rows of 5 and 3
            // for one item add 8 to its total. Balance rows for items with no movement in the
            // period have no entry in the map and are skipped.
            produtosBalanco.forEach(p -> {
                MovimentacoesItem movimentacoesItem = itens.get(p.getCodigoBarra().trim());
                if (movimentacoesItem != null) {
                    movimentacoesItem.setQtdBalanco(movimentacoesItem.getQtdBalanco() + p.getQtd());
                }
            });

            RelatorioEntradasESaidas relatorio = new RelatorioEntradasESaidas();
            relatorio.setDataFinal(dataFinal);
            relatorio.setDataInicial(dataInicial);
            relatorio.setLoja(loja);
            relatorio.setItensSelecionados(itensSelecionados);
            // A single barcode yields ITEM and two or more yield VARIOS_ITENS; zero cannot reach
            // here because validaDados rejects it.
            relatorio.setFormatoBuscaItens(codsBarras.length == 1 ? RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.ITEM : RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.VARIOS_ITENS);
            relatorio.setItens(itens);

            return relatorio;
        } catch (DAOException daoException) {
            // Both handlers receive the system connection, which is still null if opening it was
            // what failed.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } finally {
            // Each close sits in its own try, so a failure on the first still closes the second. A
            // connection that was never opened is null, and the resulting exception is only
            // printed.
            try {
                conDBUser.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + this.getClass());
            }
            try {
                conServerDBLogs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + this.getClass());
            }
        }
    }

    /**
     * Dates and store are checked by GeneralUtils first; a null or empty barcode array is then
     * rejected with the same user message.
     */
    private void validaDados(Date dataInicial, Date dataFinal, int nLoja, String[] codsBarras) throws RNException {
        GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, this.getClass());
        if (codsBarras == null) throw new RNException("Selecione os itens!", TIPO_LOG.ATIVIDADE, "O codsBarras est\u00e1 nulo! (" + this.getClass() + ")", LOG.USUARIO);
        if (codsBarras.length < 1) throw new RNException("Selecione os itens!", TIPO_LOG.ATIVIDADE, "O codsBarras est\u00e1 vazio! (" + this.getClass() + ")", LOG.USUARIO);
    }

    /**
     * Report over every item moved in the store during the period. No barcode check is made, the
     * DAOs are called without codes, and the balance is listed for the whole store.
     */
    public RelatorioEntradasESaidas gera(Date dataInicial, Date dataFinal, int nLoja) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, this.getClass());

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
            if (loja == null) throw new RNException("Loja inv\u00e1lida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " para " + this.getClass() + " n\u00e3o existe!", LOG.USUARIO);

            Map<String, MovimentacoesItem> itens = new HashMap<>();
            List<Movimento> movimentos = new ArrayList<>();
            EntradaDAO entradaDAO = new EntradaDAOJDBC(conDBUser);
            movimentos.addAll(entradaDAO.listaPorLojaEPeriodo(nLoja, dataInicial, dataFinal));
            SaidaDAO saidaDAO = new SaidaDAOJDBC(conDBUser);
            movimentos.addAll(saidaDAO.listaPorLojaEPeriodo(nLoja, dataInicial, dataFinal));

            movimentos.sort((m1, m2) -> m1.getDescricaoItem().compareTo(m2.getDescricaoItem()));

            agrupaItens(itens, movimentos);
            movimentos.clear();

            LogPreco2DAO logPreco2DAO = new LogPreco2DAOJDBC(conDBUser);
            Map<String, List<LogPreco2>> mapLogs = logPreco2DAO.mapeiaLogsComCodigoBarra(dataInicial, dataFinal, nLoja);
            itens.values().forEach(i -> {
                List<LogPreco2> logsItem = mapLogs.get(i.getCodigoBarra().trim());
                if (logsItem != null) {
                    for (LogPreco2 logPreco2 : logsItem) {
                        if (logPreco2.getPrecoAnterior() == 0) {
                            i.setNovo(true);
                        }
                    }
                }
            });

            BalancoProdutosDAO balancoProdutosDAO = new BalancoProdutosDAOJDBC(conDBUser);
            List<BalancoProduto> produtosBalanco = balancoProdutosDAO.lista(nLoja);
            produtosBalanco.forEach(p -> {
                MovimentacoesItem movimentacoesItem = itens.get(p.getCodigoBarra().trim());
                if (movimentacoesItem != null) {
                    movimentacoesItem.setQtdBalanco(movimentacoesItem.getQtdBalanco() + p.getQtd());
                }
            });

            RelatorioEntradasESaidas relatorio = new RelatorioEntradasESaidas();
            relatorio.setDataFinal(dataFinal);
            relatorio.setDataInicial(dataInicial);
            relatorio.setLoja(loja);
            relatorio.setItensSelecionados(null);
            relatorio.setFormatoBuscaItens(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.TODOS);
            relatorio.setItens(itens);

            return relatorio;
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } finally {
            try {
                conDBUser.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + this.getClass());
            }
            try {
                conServerDBLogs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + this.getClass());
            }
        }
    }

    /**
     * Groups movements by exact barcode string, creating a MovimentacoesItem with that movement's
     * description the first time a code appears. Every movement, including the first, is then
     * added to its group in list order.
     */
    private void agrupaItens(Map<String, MovimentacoesItem> itens, List<Movimento> movimentos) {
        for (Movimento movimento : movimentos) {
            MovimentacoesItem movimentacoesItem = itens.get(movimento.getCodigoBarra());
            if (movimentacoesItem == null) {
                movimentacoesItem = new MovimentacoesItem(movimento.getCodigoBarra(), movimento.getDescricaoItem());
                itens.put(movimento.getCodigoBarra(), movimentacoesItem);
            }
            movimentacoesItem.adicionaMovimentacao(movimento);
        }
    }

}
