/*
 * Builds the companion-items report for a main item given by barcode. Other items are ranked by
 * how many coupons in a date range contain both, and each gets totals over all coupons. gera opens
 * the client database for data and the system database for logging, validates input, then walks
 * each coupon database for the period. Coupons with the main item feed a per-barcode counter map;
 * coupons without it are kept for overall totals. The ranked map becomes ItemAcompanhante objects
 * until the ranking size is reached, and the finally block closes both connections.
 */
package br.com.cytarex.relatorios.acompanhantesmaisvendidos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioAcompanhantesMaisVendidosRN {

    /**
     * Supplies the company whose central client database is opened, and is passed along when
     * failures are logged.
     */
    private SessionObject sessionObject;

    public RelatorioAcompanhantesMaisVendidosRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * ranking caps how many companion items are returned, and null returns every barcode that
     * survives lookup; nLoja selects which databases are listed for the period.
     */
    public RelatorioAcompanhantesMaisVendidos gera(String codigoBarra, Integer ranking, Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {

        Connection conServerDBLogs = null;
        Connection conDBUsuario = null;

        try {
            // Both connections are opened before validation, so a validation RNException can still
            // be logged through conServerDBLogs by the catch below.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUsuario = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));

            validaDados(codigoBarra, dataInicial, dataFinal, nLoja);

            ItemDAOJDBC itemDAOJDBC = new ItemDAOJDBC(conDBUsuario);
            Item item = itemDAOJDBC.buscaPorCodigoBarra(codigoBarra);

            if (item == null) {
                throw new RNException("Item de cod " + codigoBarra + " não existe!", TIPO_LOG.ATIVIDADE, "Geração de relatório de acompanhantes mais vendidos sem sucesso, item de codBarras" + codigoBarra + " não existe!", LOG.USUARIO);
            }

            // One entry per database to query; each is passed as the last argument of
            // listaPorPeriodo with the same date range.
            ArrayList<String> basesLn = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);

            CupomDAO cupomDAO = new CupomDAOJDBC(conDBUsuario);
            ItemDAO itemDAO = new ItemDAOJDBC(conDBUsuario);

            // Seeding the map with every known barcode lets items never sold with the main item
            // still appear, with zero counts, at the tail of the ranking when ranking does not cut
            // the list first.
            ArrayList<String> codigosBarras = itemDAO.listaCodigosBarrasDistintos();
            // [0] = cupons em que o item acompanha o principal, [1] = quantidade vendida nesses cupons
            HashMap<String,double[]> mapCodigosBarras = new HashMap<>();

            for (String cod: codigosBarras) {
                mapCodigosBarras.put(cod, new double[2]);
            }

            codigosBarras.clear();
            // Accumulates coupons without the main item across all databases rather than per
            // database; it feeds the overall totals after the loop.
            ArrayList<Cupom> cuponsSemOItemPrincipal = new ArrayList<>();

            for (String dataBase: basesLn) {

                List<Cupom> cupons = cupomDAO.listaPorPeriodo(dataInicial, dataFinal, dataBase);

                // Only items with indCancel "N" stay, so cancelled lines neither mark a coupon as
                // holding the main item nor add to any total.
                cupons.forEach(c -> c.getItens().removeIf(i-> !i.getIndCancel().equals("N")));

                for (Cupom cupom: cupons) {

                    boolean naoContemOPrincipal = true;

                    for (ZCupomItem zCupomItem: cupom.getItens()) {
                        if (zCupomItem.getCodigoBarra().equals(codigoBarra)) {
                            naoContemOPrincipal = false;
                            break;
                        }
                    }

                    if (naoContemOPrincipal) {
                        cuponsSemOItemPrincipal.add(cupom);
                    }
                }

                // Coupons without the main item leave this database's list, so the next loop
                // counts only coupons where other items accompany the main one.
                for (Cupom cupomParaRemover: cuponsSemOItemPrincipal) {
                   cupons.remove(cupomParaRemover);
                }

                for (Cupom cupom: cupons) {

                    // Barcodes already seen in this coupon add quantity again but not another
                    // coupon; e.g. two lines of X with qtd 2 and 1 add 1 to X's coupon count and 3
                    // to its quantity.
                    ArrayList<String> codsJaContabilizados = new ArrayList<>();

                    for (ZCupomItem zCupomItem: cupom.getItens()) {

                        boolean jaContabilizado = codsJaContabilizados.indexOf(zCupomItem.getCodigoBarra()) > -1;

                        double[] infs = mapCodigosBarras.get(zCupomItem.getCodigoBarra());

                        // Barcodes found in coupons but missing from listaCodigosBarrasDistintos
                        // get a fresh counter.
                        if (infs == null) {
                            infs = new double[] {0.0, 0.0};
                        }

                        infs[1] += zCupomItem.getQtd();

                        if (!jaContabilizado) {
                            infs[0] += 1;
                        }

                        mapCodigosBarras.put(zCupomItem.getCodigoBarra(), infs);
                        codsJaContabilizados.add(zCupomItem.getCodigoBarra());

                    }
                }
            }

            // The main item is in every counted coupon, so it is dropped to keep it out of its own
            // ranking.
            mapCodigosBarras.remove(codigoBarra);

            // Sorts by coupon count, highest first, into a LinkedHashMap so the order survives;
            // quantity does not break ties, and tied entries come out in no defined order.
            Map<String,double[]> mapOrdenado = mapCodigosBarras.entrySet()
                    .stream()
                    .sorted(Map.Entry.<String, double[]>comparingByValue(new Comparator<double[]>() {
                
                @Override
                public int compare(double[] o1, double[] o2) {
                    return Double.compare(o2[0], o1[0]);
                }
            }))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

            ArrayList<ItemAcompanhante> itensMaisVendidos = new ArrayList<>();

            for (Map.Entry<String,double[]> entry: mapOrdenado.entrySet()) {

                // Barcodes with no item record are skipped and do not use up a ranking slot.
                Item itemAuxiliar = itemDAO.buscaPorCodigoBarra(entry.getKey());

                if (itemAuxiliar == null) continue;

                ItemAcompanhante itemAcompanhante = GeneralUtils.converteItemEmItemAcompanhante(itemAuxiliar);

                double[] infs = entry.getValue();
                itemAcompanhante.setTotalCuponsAcompanhando((int) infs[0]);
                itemAcompanhante.setQtdTotalVendidaAcompanhando(infs[1]);

                int totalCuponsItemSemOPrincipal = cuponsSemOItemPrincipal.stream()
                        .filter(c-> {
                            List<String> cods =c.getItens().stream().map(ZCupomItem::getCodigoBarra).collect(Collectors.toList());
                            return cods.contains(itemAcompanhante.getCodigoBarra()) ;
                        }).collect(Collectors.toList()).size();

                // Example: X is in one coupon with the main item at qty 3 and one without it at
                // qty 3, so totalCupons is 1 + 1 = 2 and qtdTotalVendida below is 3 + 3 = 6.
                int ttCupons = (int) infs[0] + totalCuponsItemSemOPrincipal;
                itemAcompanhante.setTotalCupons(ttCupons);

                double qtdTotalVendida = cuponsSemOItemPrincipal
                        .stream()
                        .flatMap(c-> c.getItens().stream())
                        .filter(z-> z.getCodigoBarra().equals(itemAcompanhante.getCodigoBarra()))
                        .mapToDouble(ZCupomItem::getQtd)
                        .sum();

                itemAcompanhante.setQtdTotalVendida(infs[1] + qtdTotalVendida);

                itensMaisVendidos.add(itemAcompanhante);

                if (ranking != null && itensMaisVendidos.size() == ranking) break;
            }

            RelatorioAcompanhantesMaisVendidos relatorioAcompanhantesMaisVendidos = new RelatorioAcompanhantesMaisVendidos();
            relatorioAcompanhantesMaisVendidos.setItem(item);
            relatorioAcompanhantesMaisVendidos.setDataInicial(dataInicial);
            relatorioAcompanhantesMaisVendidos.setDataFinal(dataFinal);
            relatorioAcompanhantesMaisVendidos.setItensMaisVendidos(itensMaisVendidos);
            relatorioAcompanhantesMaisVendidos.setnLoja(nLoja);

            return relatorioAcompanhantesMaisVendidos;

        } catch (DAOException daoException) {
            // Each handler returns the exception to throw; conServerDBLogs may still be null here
            // if opening it failed.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } catch (RNException rnException) {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
        } finally {

            // A connection left null by a failed open makes close throw, which is caught like any
            // close failure, so the second close is still attempted.
            try {
                conDBUsuario.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

        }
    }

    private void validaDados(String codigoBarra, Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {

        if (codigoBarra == null || !GeneralUtils.soNumero(codigoBarra)) {
            throw new RNException("Item inválido!", TIPO_LOG.ATIVIDADE, "O código de barras " + codigoBarra + " informado para consulta de acompanhantes mais vendidos é inválido!", LOG.USUARIO);
        }

        if (dataInicial == null) {
            throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para relatório de acompanhantes mais vendidos é nula!", LOG.USUARIO);
        }

        if (dataFinal == null) {
            throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para relatório de acompanhantes mais vendidos é nula!", LOG.USUARIO);
        }

        if (dataInicial.after(dataFinal)) {
            throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE, "A inicial para relatório de acompanhantes mais vendidos é posterior a data final!", LOG.USUARIO);
        }

        if (nLoja == null) {
            throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para relatório de acompanhantes mais vendidos é nulo!", LOG.USUARIO);
        }

    }

}
