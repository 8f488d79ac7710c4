/*
 * Builds the item-margin report for one date across several stores. gera opens a log connection
 * and the client's "central" connection, validates the input, and loads the stores and the full
 * item list. For each store it then reads that day's receipts, averages each item's sold price and
 * cost, and keeps the figures whose margin passes the threshold. Items with no passing store are
 * dropped. Business, DAO and connection errors go to ExceptionUtils with the log connection and
 * the session, and both connections are closed at the end.
 */
package br.com.cytarex.relatorios.margem.itens;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ComprasDAO;
import br.com.cytarex.dao.ComprasDAOJDBC;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioMargemItensRN {

    private SessionObject sessionObject;

    /**
     * The session supplies the company whose database is queried and is passed along when errors
     * are handled.
     */
    public RelatorioMargemItensRN(SessionObject sessionObject) throws RNException {
        this.sessionObject = sessionObject;
    }

     public RelatorioMargemItens gera(Date data, int[] nLojas, RelatorioMargemItens.TIPO_MARGEM tipoMargem, boolean markup, double margem) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            // Validation runs after the connections are open, so its RNException also goes through
            // the logging handler below.
            validaDados(data,nLojas,tipoMargem,markup,margem);
            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            ArrayList<SefContribuinte> lojas = new ArrayList<>();
            for (Integer nLoja : nLojas) {
                lojas.add(sefContribuinteDAO.buscaPorNLoja(nLoja));
            }
            // A null entry means a store number did not resolve, and the whole report is refused
            // rather than built for fewer stores.
            if (lojas.contains(null) || nLojas.length != lojas.size()) {
                throw new RNException("Não foi possível localizar todas as lojas!", TIPO_LOG.ATIVIDADE, "Não foi possível lozalizar todas as lojas para " + this.getClass() + "!", LOG.USUARIO);
            }
            ItemDAO itemDAO=new ItemDAOJDBC(conDBUser);
            List<Item> itens=itemDAO.lista();
            // Every item gets an empty store map up front, so the filter below can put into
            // margens.get(nInterno) without a null check.
            HashMap<Integer,HashMap<Integer,DadosMargens>> margens=new HashMap<>();
            for(Item item:itens)
                margens.put(item.getnInterno(), new HashMap<>());

         CupomDAO cupomDAO=new CupomDAOJDBC(conDBUser);
         ComprasDAO comprasDAO= new ComprasDAOJDBC(conDBUser);
         CustoLojaDAO custoLojaDAO=new CustoLojaDAOJDBC(conDBUser);

         for(Integer nLoja:nLojas ){
             // Sales are read from a schema chosen from the date and the store number, so each
             // store is queried on its own.
             String schema=GeneralUtils.buscaBaseParaConsultaDeVendasPorData(data, nLoja);
             List<Cupom> cupons=cupomDAO.listaPorData(data,schema);

             //remove itens cancelados ---------------------------------------------------------
             cupons.forEach((c)->{
                 List<ZCupomItem> itensCupom=c.getItens();
                 // Only lines flagged "N" survive; any other flag counts as cancelled, and a null
                 // flag throws here.
                 itensCupom.removeIf((cupomItem)->!cupomItem.getIndCancel().equals("N"));//N normal
             });
             
             //remover cupons sem itens --------------------------------------------------------
             cupons.removeIf((c)->c.getItens().size()<1);

             List<ZCupomItem> itensCupons=cupons.stream()
                 .flatMap(c->c.getItens().stream())
                 .collect(Collectors.toList());

             // From here on only the flattened lines are needed, so the receipt list is emptied.
             cupons.clear();

             // Store cost configuration keyed by barcode; an item without an entry gets a null
             // custoLoja.
             Map<String,CustoLoja> custos=custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);

             //gera dados do relatório ----------------------------------------------------------

             for(Item item:itens){
                 //correlaciona venda com item ------------------------------------------------
                 List<ZCupomItem> itensVendas=itensCupons.stream().filter((z)->z.getCodigoBarra().equals(item.getCodigoBarra())).collect(Collectors.toList());
                 // Sale lines are matched to the item by barcode equality. Example: lines with qtd
                 // 2 and 3, valorTotal 10 and 18, and custo 6 and 9 give qtd 5, precoRel 28/5 =
                 // 5.6 and custoRel 15/5 = 3.0.
                 double custo=itensVendas.stream().mapToDouble(ZCupomItem::getCusto).sum();
                 double valorTotal=itensVendas.stream().mapToDouble(ZCupomItem::getValorTotal).sum();
                 double qtd=itensVendas.stream().mapToDouble(ZCupomItem::getQtd).sum();
                 DadosMargens dadosMargens=new DadosMargens();
                 dadosMargens.setDataRel(data);
                 dadosMargens.setnLoja(nLoja);
                 dadosMargens.setCustoLoja(custos.get(item.getCodigoBarra()));
                 boolean teveVenda=false;
                 // When the summed quantity is not above 0, the item is not evaluated for this
                 // store and gets no entry for it.
                 if(qtd>0d){
                     teveVenda=true;
                     dadosMargens.setCustoRel(custo/qtd);
                     dadosMargens.setPrecoRel(valorTotal/qtd);
                 }

                 //aplicar calculos das margens --------------------------------------------------
                 if(teveVenda){ //so avalia quem teve venda, independente do custo, o que tem venda e custo nulo entra aqui
                     // A zero average cost is replaced by the last purchase unit cost for this
                     // store before the date. If none is found, the cost stays 0 and the margin is
                     // computed from it.
                     if(dadosMargens.getCustoRel()==0d){ //tem venda e custo nulo, vai procurar ultimo custo
                         Map.Entry<Double,Date> entryUltCusto=comprasDAO.buscaUltCustUnitPorLojaAntesDe(item.getCodigoBarra(),data,nLoja);
                         if(entryUltCusto!=null)
                            dadosMargens.setCustoRel(entryUltCusto.getKey());
                     }
                     //filtra de acordo com tipo de margem ---------------------------------------
                     switch(tipoMargem){
                         // Comparisons are strict, so a margin exactly equal to the threshold is
                         // excluded in both directions. Figures that fail are discarded, and a
                         // store listed twice in nLojas writes to the same key again.
                         case MAIOR:
                             if(markup){
                                  if(dadosMargens.getMargemRelMarkup()>margem)
                                      margens.get(item.getnInterno()).put(nLoja,dadosMargens);
                             }else{
                                 if(dadosMargens.getMargemRel()>margem)
                                     margens.get(item.getnInterno()).put(nLoja,dadosMargens);
                             }
                             break;
                         case MENOR:
                             if(markup){
                                  if(dadosMargens.getMargemRelMarkup()<margem)
                                      margens.get(item.getnInterno()).put(nLoja,dadosMargens);
                             }else{
                                 if(dadosMargens.getMargemRel()<margem)
                                     margens.get(item.getnInterno()).put(nLoja,dadosMargens);
                             }
                             break;
                     }
                 }
             }
         }
         //remover da lista de itens os que nao atenderam a margem configurada em nenhuma loja
         itens.forEach((item)->{
             // Drops the map of each item that passed in no store, leaving margens with no key for
             // that item.
             boolean remover=false;
             if(margens.get(item.getnInterno()).size()<1)
                 remover=true;
             if(remover)
                 margens.remove(item.getnInterno());
         });

         // Removing the items whose key is now missing keeps itens and margens in step, which
         // RelatorioMargemItens.toJson relies on.
         itens.removeIf((item)->margens.get(item.getnInterno())==null);
         
         RelatorioMargemItens relatorio=new RelatorioMargemItens();
         relatorio.setData(data);
         relatorio.setLojas(lojas);
         relatorio.setMargem(margem);
         relatorio.setItens(itens);
         relatorio.setMargens(margens);
         relatorio.setMarkup(markup);
         relatorio.setTipo(tipoMargem);
         return relatorio;
        } catch (RNException rnException) {
            // Only these three checked types go through ExceptionUtils; other runtime exceptions
            // propagate as they are, after the finally block.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } finally {
            // If a connection was never opened, the reference is null. The resulting exception is
            // caught and only printed, as a failed close is, so it does not replace the method's
            // result or exception.
            try {
               conDBUser.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }
            try {
                conServerDBLogs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }
        }
     }

     /**
      * Checks run in order, with nLojas tested for null before its length, and the first failure
      * throws. markup and margem are not checked, so any threshold, including a negative one, is
      * accepted.
      */
     public void validaDados(Date data, int[] nLojas, RelatorioMargemItens.TIPO_MARGEM tipoMargem, boolean markup, double margem) throws RNException{
         if(data==null)
             throw new RNException("Data inválida!",TIPO_LOG.ATIVIDADE,"A data inicial para " + this.getClass() + " é nula!", LOG.USUARIO);
         if(nLojas==null)
             throw new RNException("Lojas inválidas!",TIPO_LOG.ATIVIDADE,"O nLojas para " + this.getClass() + " está nulo!", LOG.USUARIO);
         if(tipoMargem==null)
             throw new RNException("Tipo de margem inválida inválidas!",TIPO_LOG.ATIVIDADE,"O tipoMargem para " + this.getClass() + " está nulo!", LOG.USUARIO);
         if(nLojas.length<1)
             throw new RNException("Lojas inválidas!",TIPO_LOG.ATIVIDADE,"O nLojas para " + this.getClass() + " está vazio!", LOG.USUARIO);
     }
}
