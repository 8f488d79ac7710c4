/*
 * Builds the itemised sales report for one store and date range. It opens a log-database
 * connection and a client central connection, validates the input, and resolves the store and the
 * selected items. It then asks the receipt-item DAO for the row count, one page of rows, and
 * totals over the monthly schemas that cover the period. Rows are copied into ItemVendido, given
 * their store costs by barcode, and gathered with the totals into the report. DAOException,
 * ConnectionException and RNException are handed to ExceptionUtils with the log connection, and
 * closing both connections is attempted in every case.
 */
package br.com.cytarex.relatorios.itens.vendidos.analitico;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.StDAO;
import br.com.cytarex.dao.StDAOJDBC;
import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Regras de negócio para "relatório de itens vendidos".
 *
 */
public class RelatorioItensVendidosAnaliticoRN {

    /**
     * Supplies the company for the client connection, and context for the exception handlers.
     */
    private SessionObject sessionObject;

    public RelatorioItensVendidosAnaliticoRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Entries may be barcodes or descriptions; null or empty means every item. Throws RNException,
     * either raised here or returned by ExceptionUtils.
     */
    public RelatorioItensVendidosAnalitico gera(String[] codsBarrasOuDescricoes, Date dataInicial, Date dataFinal,
            int nLoja, int skip, int limit) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            // Opened first so that failures after it, including validation errors, can be logged
            // through this connection.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory
                    .getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // Runs after both connections are opened, so an invalid date range still goes through
            // trataRNException with the log connection.
            validaDados(dataInicial, dataFinal, nLoja);

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
            if (loja == null) {
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
                        new StringBuilder("A loja ")
                                .append(nLoja).append(" selecionada para ")
                                .append(this.getClass()).append(" não existe!").toString(),
                        LOG.USUARIO);
            }

            String[] codsBarras = null;
            boolean buscaPorItens = false;
            // Each entry resolves to one barcode at the same index. For example, ["7891000100103",
            // "ARROZ"] becomes two barcodes if both items exist, and any entry with no match
            // aborts the report.
            if (codsBarrasOuDescricoes != null && codsBarrasOuDescricoes.length > 0) {
                codsBarras = new String[codsBarrasOuDescricoes.length];
                buscaPorItens = true;
                ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
                for (int i = 0; i < codsBarrasOuDescricoes.length; i++) {
                    String codOuDescricao = codsBarrasOuDescricoes[i];
                    Item item = null;
                    // Text accepted by GeneralUtils.soNumero is looked up as a barcode, and
                    // anything else by description.
                    if (GeneralUtils.soNumero(codOuDescricao)) {
                        item = itemDAO.buscaPorCodigoBarra(codOuDescricao);
                    } else {
                        item = itemDAO.buscaPorDescricao(codOuDescricao);
                    }

                    if (item == null) {
                        throw new RNException(new StringBuilder("Item ")
                                .append(codOuDescricao).append(" não encontrado!").toString(),
                                TIPO_LOG.ATIVIDADE,
                                new StringBuilder(
                                        "Não foi possível localizar o item ")
                                                .append(codOuDescricao).append("! (")
                                                .append(this.getClass()).append(")").toString(),
                                LOG.USUARIO);
                    }
                    // Descriptions are replaced by the barcode of the item found, so the DAO
                    // queries below take barcodes only.
                    codsBarras[i] = item.getCodigoBarra();
                }
            }

            StDAO stDAO = new StDAOJDBC(conDBUser);
            // St records keyed by code, used for the ICMS total and later for serialising items.
            Map<String, St> mapSt = stDAO.mapeiaComSt();

            // Schema names for the monthly bases the period spans for this store; every DAO query
            // below runs across all of them.
            String[] schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja)
                    .toArray(new String[0]);
            ZCupomItemDAO zCupomItemDAO = new ZCupomItemDAOJDBC(conDBUser);

            int totalLinhas = 0;
            List<ItemVendido> itens = null;
            double totalVendidoBruto = 0D;
            double totalCancelamentos = 0D;
            double totalIcms = 0D;
            double qtdTotalVendidoLiquido = 0D;
            if (buscaPorItens) {
                // Several items use the array overloads. The single-item branch uses the String
                // overloads and is the only one that also sums quantity, so qtdTotalVendidoLiquido
                // stays zero otherwise.
                if (codsBarras.length > 1) {
                    totalLinhas = zCupomItemDAO.conta(codsBarras, dataInicial, dataFinal, schemas);
                    itens = converteLista(zCupomItemDAO.listaComPaginacao(codsBarras, dataInicial, dataFinal, skip, limit,
                            schemas));
                    totalVendidoBruto = zCupomItemDAO.somaTotalVendidoBruto(codsBarras, dataInicial, dataFinal, schemas);
                    totalCancelamentos = zCupomItemDAO.somaTotalCancelamentos(codsBarras, dataInicial, dataFinal,
                            schemas);
                    totalIcms = zCupomItemDAO.somaTotalIcmsLiquido(codsBarras, dataInicial, dataFinal, schemas, mapSt);
                } else {
                    //um único item: também totaliza a quantidade vendida
                    totalLinhas = zCupomItemDAO.conta(codsBarras[0], dataInicial, dataFinal, schemas);
                    itens = converteLista(
                            zCupomItemDAO.listaComPaginacao(codsBarras[0], dataInicial, dataFinal, skip, limit, schemas));
                    totalVendidoBruto = zCupomItemDAO.somaTotalVendidoBruto(codsBarras[0], dataInicial, dataFinal,
                            schemas);
                    totalCancelamentos = zCupomItemDAO.somaTotalCancelamentos(codsBarras[0], dataInicial, dataFinal,
                            schemas);
                    totalIcms = zCupomItemDAO.somaTotalIcmsLiquido(codsBarras[0], dataInicial, dataFinal, schemas,
                            mapSt);
                    qtdTotalVendidoLiquido = zCupomItemDAO.somaQtdTotalVendidoLiquido(codsBarras[0], dataInicial,
                            dataFinal, schemas);
                }
            } else {
                // With no item filter, codsBarras stays null and the queries cover all items of
                // the period.
                totalLinhas = zCupomItemDAO.conta(dataInicial, dataFinal, schemas);
                itens = converteLista(zCupomItemDAO.listaComPaginacao(dataInicial, dataFinal, skip, limit, schemas));
                totalVendidoBruto = zCupomItemDAO.somaTotalVendidoBruto(dataInicial, dataFinal, schemas);
                totalCancelamentos = zCupomItemDAO.somaTotalCancelamentos(dataInicial, dataFinal, schemas);
                totalIcms = zCupomItemDAO.somaTotalIcmsLiquido(dataInicial, dataFinal, schemas, mapSt);
            }

            //Custos da loja...
            CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
            // Costs of this store keyed by barcode. Items with no entry get null, and only the
            // rows of the current page are enriched.
            Map<String, CustoLoja> custosLoja = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
            // Every branch assigns itens from converteLista, which returns a list, so it is not
            // null here.
            itens.forEach(i -> i.setCustoLoja(custosLoja.get(i.getCodigoBarra())));

            RelatorioItensVendidosAnalitico relatorio = new RelatorioItensVendidosAnalitico(mapSt);
            relatorio.setDataFinal(dataFinal);
            relatorio.setDataInicial(dataInicial);
            // Null when no items were selected, which the report writes as an empty array.
            relatorio.setCodigosBarrasItensSelecionados(codsBarras);
            relatorio.setLimit(limit);
            relatorio.setSkip(skip);
            relatorio.setLoja(loja);
            relatorio.setTotalLinhas(totalLinhas);
            relatorio.setItens(itens);
            relatorio.setTotalVendidoBruto(totalVendidoBruto);
            relatorio.setTotalCancelamentos(totalCancelamentos);
            // The net total is derived, not queried: for example, 1500.00 gross minus 200.00
            // cancelled gives 1300.00.
            relatorio.setTotalVendidoLiquido(relatorio.getTotalVendidoBruto() - relatorio.getTotalCancelamentos());
            relatorio.setTotalIcms(totalIcms);
            relatorio.setQtdTotalVendidoLiquido(qtdTotalVendidoLiquido);

            return relatorio;
        } catch (DAOException daoException) {
            // ExceptionUtils returns the RNException that is thrown, given the log connection and
            // the session.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } catch (RNException rnException) {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        } finally {
            // Each close has its own try, so a failure closing the first does not skip the second.
            // A connection that was never opened is null, and its close fails into the same
            // message.
            try {
                conDBUser.close();
            } catch (Exception e) {
                System.err.println(
                        new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass())
                                .toString());
            }

            try {
                conServerDBLogs.close();
            } catch (Exception e) {
                System.err.println(
                        new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass())
                                .toString());
            }
        }
    }

    /**
     * Rejects a null start or end date, a start after the end, and a null store number. Equal
     * dates pass, since after is strict. The first failed check raises its RNException.
     */
    private void validaDados(Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {
        if (dataInicial == null) {
            throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE,
                    new StringBuilder("A data inicial para ")
                            .append(this.getClass()).append(" está nula!").toString(),
                    LOG.USUARIO);
        }

        if (dataFinal == null) {
            throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE,
                    new StringBuilder("A data final para ").append(this.getClass())
                            .append(" está nula!").toString(),
                    LOG.USUARIO);
        }

        if (dataInicial.after(dataFinal)) {
            throw new RNException("A data inicial não pode ser depois da data final!",
                    TIPO_LOG.ATIVIDADE,
                    new StringBuilder("A data inicial para ")
                            .append(this.getClass()).append(" está posterior a data final!")
                            .toString(),
                    LOG.USUARIO);
        }

        if (nLoja == null) {
            throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
                    new StringBuilder("O nLoja para ").append(this.getClass())
                            .append(" está nulo!").toString(),
                    LOG.USUARIO);
        }

    }

    /**
     * Wraps each receipt item in a new ItemVendido with copied fields and no store cost, keeping
     * the order. The input must not be null.
     */
    protected static List<ItemVendido> converteLista(List<ZCupomItem> itens) {
        List<ItemVendido> itensRetorno = new ArrayList<>();
        itens.forEach(i -> itensRetorno.add(new ItemVendido(i)));
        return itensRetorno;
    }
}
