/*
 * Builds an accounts-payable report for one store. It checks the filters, then looks up the store
 * and an optional supplier on the client database. It then switches that same connection to
 * another catalog to load every account plan and the payable entries for a date range. The entries
 * come from one of eight DAO queries and are sorted by the chosen date. They are then narrowed in
 * memory by plan type, payment situation and an optional list of group/sub pairs, and each
 * remaining entry gets its plan's description. A second connection, to the system database, is
 * passed only to the exception handlers, and the finally block closes both connections.
 */
package br.com.cytarex.relatorios.contasapagar;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.dao.PlanoDeContasDAO;
import br.com.cytarex.dao.PlanoDeContasDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioContasAPagarRN {
    
    /**
     * Supplies the company used to choose the client database configuration, and is handed to the
     * exception handlers along with the log connection.
     */
    private SessionObject sessionObject;

    public RelatorioContasAPagarRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Both text filters must be non-null because they are trimmed before use; a blank value means
     * that filter is not applied. planosGruposESubs may be null or empty to keep every group/sub.
     * Any RNException, including validation failures, propagates unchanged, while SQL, DAO and
     * connection exceptions are converted through ExceptionUtils.
     */
    public RelatorioContasAPagar gera(
            Date dataInicial, 
            Date dataFinal, 
            Integer nLoja, 
            OPCOES_DATAS OPCAO_DATA, 
            TIPO_PLANO_DE_CONTAS tipoPlanoDeContas, 
            SITUACAO_CONTAS situacaoConta, 
            String nomeFornecedor, 
            String termoObservacao,
            Map.Entry<Integer, Integer>[] planosGruposESubs
    ) throws RNException {
        
        // Declared outside the try so the finally block can close whichever connections were
        // opened; either may still be null there if opening failed.
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {
            
            // Opened first and used only as an argument to the exception handlers below.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            
            // Validation runs after both connections are open, so a rejected filter still passes
            // through the finally block that closes them.
            this.validaDados(dataInicial, dataFinal, nLoja, OPCAO_DATA, tipoPlanoDeContas, situacaoConta);
            
            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            
            // The store is looked up before the catalog switch below, so this query runs on the
            // catalog the connection opened with.
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
            
            //Buscar o objeto fornecedor no banco de dados conforme o nome passado
            FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
            Fornecedor fornecedor = null;
            // A blank name skips the lookup and leaves fornecedor null; the query selection below
            // uses the same blank test, so fornecedor is dereferenced only after it was found.
            if (!nomeFornecedor.trim().isEmpty()){
            
                fornecedor = fornecedorDAO.buscaPorNome(nomeFornecedor);
            
                // A non-blank name with no match aborts the report instead of running without the
                // supplier filter.
                if (fornecedor == null){
                    throw new RNException(
                        "Fornecedor não encontrado!", 
                        TIPO_LOG.ATIVIDADE, 
                        new StringBuilder().append("Não foi possível localizar o fornecedor ")
                                .append(nomeFornecedor)
                                .append(" na base de dados! (")
                                .append(this.getClass())
                                .append(")")
                                .toString(), 
                        LOG.USUARIO
                    );
                }
                
            }
            
            //Listar os planos de contas (banco de dados loja20045) e colocá-los num HashMap
            conDBUser.setCatalog("loja20045");
            
            // This DAO and the ContaPagaDAO below share conDBUser after setCatalog, so both read
            // from the catalog set just above; creating and using them before that call would
            // query the catalog the connection opened with.
            PlanoDeContasDAO planoDeContasDAO = new PlanoDeContasDAOJDBC(conDBUser);

            ArrayList<PlanoDeContas> planosDeContas = planoDeContasDAO.lista();
            
            //Colocando no HashMap
            HashMap<Map.Entry<Integer, Integer>, PlanoDeContas> mapPlanosDeContas = new HashMap<>();
            
            // Keyed by the (grupo, sub) pair; SimpleEntry compares by key and value, so a freshly
            // built entry with equal numbers finds the plan. If two plans share a pair, the later
            // one in the list replaces the earlier.
            for (PlanoDeContas plano: planosDeContas){
                
                mapPlanosDeContas.put(
                    new AbstractMap.SimpleEntry<>(plano.getPlanoGrupo(), plano.getPlanoSub()), 
                    plano
                );
                
            }
            
            //Listar as contas a pagar conforme os filtros informados
            ContaPagaDAO contaPagaDAO = new ContaPagaDAOJDBC(conDBUser);
            
            // Assigned in every branch of the switch that does not throw, so it is set before the
            // filters below use it.
            List<ContaPaga> contas;
            
            // Each date option chooses among four queries by which of supplier and observation
            // term are blank; e.g. a blank supplier with a non-blank term calls the observation
            // query without a supplier code.
            switch (OPCAO_DATA){
                
                case DATA_VENCIMENTO:
                    
                    if (nomeFornecedor.trim().isEmpty()){
                        
                        if (termoObservacao.trim().isEmpty()){
                            
                            //Apenas pelo nLoja e data inicial e final
                            contas = contaPagaDAO.listaPorFilialComDataVenctEntre(nLoja, dataInicial, dataFinal);
                            
                        } else {
                            
                            contas = contaPagaDAO.listaPorFilialEObservacaoQueContemComDataVenctEntre(nLoja, dataInicial, dataFinal, termoObservacao);
                            
                        }
                        
                    } else {
                        
                        if (termoObservacao.trim().isEmpty()){
                            
                            //Pelo nLoja, fornecedor e data inicial e final
                            contas = contaPagaDAO.listaPorFilialEFornecedorComDataVenctEntre(nLoja, dataInicial, dataFinal, fornecedor.getCodFornecedor());
                            
                        } else {
                            
                            contas = contaPagaDAO.listaPorFilialFornecedorEObservacaoQueContemComDataVenctEntre(nLoja, dataInicial, dataFinal, fornecedor.getCodFornecedor(), termoObservacao);
                            
                        }
                        
                    }

                    //Ordenando em ordem crescente da data de vencimento
                    contas.sort((contaA, contaB) -> {
                        // Ties on the due date fall back to nReg, so entries with the same date
                        // always come out in the same order.
                        int r = contaA.getDataVencimento().compareTo(contaB.getDataVencimento());
                        if (r == 0){
                            return contaA.getnReg().compareTo(contaB.getnReg());
                        } else {
                            return r;
                        }
                    });

                    // Without this break, control would fall into the posting-date case and
                    // overwrite contas with that query's result.
                    break;
                    
                case DATA_LANCAMENTO:
                    
                    if (nomeFornecedor.trim().isEmpty()){
                        
                        if (termoObservacao.trim().isEmpty()){
                            
                            //Apenas pelo nLoja e data inicial e final
                            contas = contaPagaDAO.listaPorFilialComDataLanctoEntre(nLoja, dataInicial, dataFinal);
                            
                        } else {
                            
                            contas = contaPagaDAO.listaPorFilialEObservacaoQueContemComDataLanctoEntre(nLoja, dataInicial, dataFinal, termoObservacao);
                            
                        }
                        
                    } else {
                        
                        if (termoObservacao.trim().isEmpty()){
                            
                            //Pelo nLoja, fornecedor e data inicial e final
                            contas = contaPagaDAO.listaPorFilialEFornecedorComDataLanctoEntre(nLoja, dataInicial, dataFinal, fornecedor.getCodFornecedor());
                            
                        } else {
                            
                            contas = contaPagaDAO.listaPorFilialFornecedorEObservacaoQueContemComDataLanctoEntre(nLoja, dataInicial, dataFinal, fornecedor.getCodFornecedor(), termoObservacao);
                            
                        }
                        
                    }

                    //Ordena pela data de lançamento
                    contas.sort((contaA, contaB) -> {
                        // Same nReg tie-break as the due-date branch, here keyed on the posting
                        // date.
                        int r = contaA.getDataLancamento().compareTo(contaB.getDataLancamento());
                        if (r == 0){
                            return contaA.getnReg().compareTo(contaB.getnReg());
                        } else {
                            return r;
                        }
                    });

                    break;
                    
                // Reached only for an option other than the two above, since validaDados has
                // already rejected null.
                default:
                    
                    throw new RNException(
                        "Tipo de data inválido!", 
                        TIPO_LOG.ATIVIDADE, 
                        new StringBuilder("Não foi possível gerar relatório de contas a pagar, poque o tipo de data ").append(OPCAO_DATA.toString()).append(" é inválido!").toString(), 
                        LOG.USUARIO
                    );
                    
            }

            /**
             * Remove da lista as contas cujo
             * plano de contas seja de um tipo que contraria o tipoPlanoDeContas:
             * <ul>
             *  <li>CONTABILIZADOS: Remover todas as contas cujo seu plano é de tipo diferente de 1</li>
             *  <li>NAO_CONTABILIZADOS: Remover todas as contas cujo seu plano é de tipo diferente de 2</li>
             *  <li>AMBOS: Não é para realizar a remoção</li>
             * </ul>
             */
            switch (tipoPlanoDeContas){
                // Keeps only entries whose plan has tipo 1. An entry with no matching plan is
                // removed as well.
                case CONTABILIZADOS:

                    contas.removeIf(c -> {
                        // Looks up the entry's plan by its (grupo, sub) pair in the map built
                        // above.
                        PlanoDeContas planoConta = mapPlanosDeContas.get(new AbstractMap.SimpleEntry<>(c.getPlanoGrupo(), c.getPlanoSub()));
                        if (planoConta == null || planoConta.getTipo() != 1){
                            return true;
                        } else {
                            return false;
                        }
                    });

                    break;

                // Keeps only tipo 2, likewise removing entries with an unknown plan.
                case NAO_CONTABILIZADOS:

                    contas.removeIf(c -> {
                        PlanoDeContas planoConta = mapPlanosDeContas.get(new AbstractMap.SimpleEntry<>(c.getPlanoGrupo(), c.getPlanoSub()));
                        if (planoConta == null || planoConta.getTipo() != 2){
                            return true;
                        } else {
                            return false;
                        }
                    });

                    break;

                // AMBOS, and any other value, keeps every entry.
                default:

            }
            
            //Remover a lista as contas conforme a situação
            switch (situacaoConta){
                // An entry counts as paid when at least one of the three settlement fields is
                // non-null; PAGAS drops the entries where all three are null.
                case PAGAS:
                    
                    contas.removeIf(c -> {
                        if (c.getBancoContasAPagarBaixa() == null 
                                && c.getNomeBancoContasAPagarBaixaContaBanco() == null 
                                && c.getDataPagamentoContasAPagarBaixaTerceiros() == null){
                            return true;
                        } else {
                            return false;
                        }
                    });
                    
                    break;
                    
                // The exact inverse of PAGAS: any non-null settlement field marks the entry as
                // paid and removes it.
                case EM_ABERTO:
                    
                    contas.removeIf(c -> {
                        if (c.getBancoContasAPagarBaixa() == null 
                                && c.getNomeBancoContasAPagarBaixaContaBanco() == null 
                                && c.getDataPagamentoContasAPagarBaixaTerceiros() == null){
                            return false;
                        } else {
                            return true;
                        }
                    });
                    
                    break;
                    
                // AMBAS keeps both paid and open entries.
                default:
                    
            }
            
            //Passar a descrição dos plano de contas
            for (ContaPaga conta: contas){
                
                // Runs after the type and situation filters, so only entries still in the list get
                // a description.
                PlanoDeContas plano = mapPlanosDeContas.get(new AbstractMap.SimpleEntry<>(conta.getPlanoGrupo(), conta.getPlanoSub()));
                
                //Para plano de contas inexistente não ocorre setTipoPagamento
                if (plano != null){
                    conta.setTipoPagamento(plano.getDescricao());
                }
                
            }
            
            //Remover as contas que não tem os grupos e subgrupos indicados
            //Lembrando que esse recurso só ocorre se algum parâmetro for
            //informado
            if (planosGruposESubs != null && planosGruposESubs.length > 0){

                // Keeps an entry only if its pair matches at least one requested pair; e.g. with
                // [(3,1),(3,2)], an entry with grupo 3 and sub 2 stays and one with grupo 3 and
                // sub 5 is removed.
                contas.removeIf(conta -> {

                    boolean ehPraRemover = true; //Considera remover sempre a conta que não tenha o plano de contas especificado

                    for (Map.Entry<Integer, Integer> entry: planosGruposESubs){

                        if (entry.getKey().equals(conta.getPlanoGrupo()) &&
                                entry.getValue().equals(conta.getPlanoSub())){

                            ehPraRemover = false;

                        }

                    }

                    return ehPraRemover;

                });
                
            }
            
            //Criar o objeto RelatorioContasAPagar e gravar nele as contas que devem ser emitidas em relatórios
            RelatorioContasAPagar relatorioContasAPagar = new RelatorioContasAPagar();
            
            // Only the dates, option, store, situation, plan type and filtered list are stored;
            // the supplier, observation term and group/sub filters are not set on the report.
            relatorioContasAPagar.setDataInicial(dataInicial);            
            relatorioContasAPagar.setDataFinal(dataFinal);
            relatorioContasAPagar.setOPCAO_DATA(OPCAO_DATA);
            relatorioContasAPagar.setLoja(loja);
            relatorioContasAPagar.setContas(contas);
            relatorioContasAPagar.setSituacaoConta(situacaoConta);
            relatorioContasAPagar.setTipoPlanoDeContas(tipoPlanoDeContas);
            
            return relatorioContasAPagar;
            
        }  catch (SQLException sqlException) {
            
            // Each handler returns the exception to throw and receives the log connection and
            // session; conServerDBLogs is null here if its own connection failed to open.
            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);         
                        
        } catch (DAOException daoException) {
            
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
            
        } catch (ConnectionException connectionException) {
            
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
            
        } finally {
            
            // Each close has its own try, so a failure on the first, including a null connection
            // that was never opened, does not skip closing the second; such errors are only
            // printed to stderr.
            try {conDBUser.close();} catch (Exception exception) {System.err.println(new StringBuilder().append("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());}
            
            try {conServerDBLogs.close();} catch (Exception exception) {System.err.println(new StringBuilder().append("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());}
            
        }
        
    }
    
    /**
     * Checks each required filter in turn and throws on the first problem; the text filters and
     * the group/sub list are not checked here.
     */
    private void validaDados(
            Date dataInicial, 
            Date dataFinal, 
            Integer nLoja, 
            OPCOES_DATAS OPCAO_DATA, 
            TIPO_PLANO_DE_CONTAS tipoPlanoDeContas, 
            SITUACAO_CONTAS situacaoConta) throws RNException {
        
        if (dataInicial == null){
            
            throw new RNException(
                "Data inicial inválida!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("A data inicial está nula.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
        if (dataFinal == null){
            
            throw new RNException(
                "Data final inválida!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("A data final está nula.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
        // Equal dates pass, so a single-day range is allowed; e.g. a start on the 10th and an end
        // on the 9th of the same month is rejected.
        if (dataInicial.after(dataFinal)){
            
            throw new RNException(
                "A data inicial não pode ser depois da data final!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("A data inicial está posterior a data final.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
        if (nLoja == null){
            
            throw new RNException(
                "Loja inválida!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("O nLoja está nulo.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
        if (OPCAO_DATA == null){
            
            throw new RNException(
                "Opção de data inválida!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("A opção de data está nulo.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
        if (tipoPlanoDeContas == null){
            
            throw new RNException(
                "Tipo inválido!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("O tipoPlanoDeContas é nulo.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
        if (situacaoConta == null){
            
            throw new RNException(
                "Situação inválida!", 
                TIPO_LOG.ATIVIDADE, 
                new StringBuilder().append("A situacaoConta é nula.(").append(this.getClass()).append(")").toString(), 
                LOG.USUARIO
            );
            
        }
        
    }
    
}
