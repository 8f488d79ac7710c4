/*
 * Receives price surveys sent by a mobile operator and stores their competitor prices. The
 * operator is first authenticated by login and password. Each received survey must belong to that
 * operator and still be open. Each of its prices must name an operator, item and competitor
 * selected for that survey, and must not repeat a price already stored. Work runs on one
 * system-database connection with auto-commit off, so the prices of all surveys are committed
 * together only after every check passes. A second system connection is used to log failures,
 * which reach the caller as RNException built by ExceptionUtils with no session.
 */
package br.com.cytarex.rn.mobile;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.dao.PesquisaConcorrenteDAO;
import br.com.cytarex.dao.PesquisaConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaDAO;
import br.com.cytarex.dao.PesquisaDAOJDBC;
import br.com.cytarex.dao.PesquisaItemConcorrenteDAO;
import br.com.cytarex.dao.PesquisaItemConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaItensDAO;
import br.com.cytarex.dao.PesquisaItensDAOJDBC;
import br.com.cytarex.dao.PesquisaOperadorDAO;
import br.com.cytarex.dao.PesquisaOperadorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.PesquisaItemConcorrente;
import br.com.cytarex.modelo.PesquisaItens;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rest.api.PesquisaRecebida;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class EnviarPrecosRN {

    /**
     * Validates the credentials and stores every price in pesquisas in one transaction. The first
     * failed check aborts the whole call with an RNException before the commit is reached.
     */
    public void envia(String login, String senha, ArrayList<PesquisaRecebida> pesquisas) throws RNException {

        Connection conDB = null;
        Connection conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Both connections use the system database configuration. This one carries the
            // transaction; the other serves only for logging failures.
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB.setAutoCommit(false);

            // Credential checks run before any lookup. The login must be non-null and 3 to 45
            // characters long, so a 2-character or a 46-character login is rejected.
            if (login == null) {
                throw new RNException("Login inválido!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, login é nulo!", LOG.SISTEMA);
            }

            if (login.length() > 45 || login.length() < 3) {
                throw new RNException("Login inválido!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, login " + login
                        + " é inválido!", LOG.SISTEMA);
            }

            if (senha == null) {
                throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é nulo!", LOG.SISTEMA);
            }

            // The password must be 5 to 20 characters long: "abcd" fails and "abcde" passes.
            if (senha.length() > 20 || senha.length() < 5) {
                throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é inválida!", LOG.SISTEMA);
            }

            OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);
            // A null result means no operator matched the pair. A matched operator that is
            // inactive is refused next.
            Operador operador = operadorDAO.buscaPorLoginESenha(login, senha);

            if (operador == null) {
                throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Não foi possível sincronizar dados de login porque o operador é nulo!", LOG.SISTEMA);
            }

            if (!operador.isAtivo()) {
                throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Operador com id " + operador.getIdOperador() + " não pode sincronizar dados de login porque ele está desativado!", LOG.SISTEMA);
            }

            // obtem as pesquisas ainda disponíveis
            PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);
            // Loaded once for the whole request. A survey id missing from this map is treated as
            // already closed.
            HashMap<Integer, Pesquisa> mapPesquisasDisponiveis = pesquisaDAO.mapeiaComIdAsDisponiveis();

            //obtem todos os concorrentes
            ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);
            // Read only to build the messages of failed competitor checks.
            HashMap<Integer, Concorrente> todosConcorrentes = concorrenteDAO.mapeiaComId();

            PesquisaItemConcorrenteDAO pesquisaItemConcorrenteDAO = new PesquisaItemConcorrenteDAOJDBC(conDB);
            PesquisaConcorrenteDAO pesquisaConcorrenteDAO = new PesquisaConcorrenteDAOJDBC(conDB);
            PesquisaItensDAO pesquisaItensDAO = new PesquisaItensDAOJDBC(conDB);
            PesquisaOperadorDAO pesquisaOperadorDAO = new PesquisaOperadorDAOJDBC(conDB);

            // One timestamp is shared by every price stored in this call.
            Date dataSincronizacao = new Date();

            // processa cada uma das pesquisas
            for (PesquisaRecebida pesquisaRecebida : pesquisas) {

                // os preços só podem ser enviados em nome do próprio operador autenticado
                if (!Objects.equals(pesquisaRecebida.getIdOperador(), operador.getIdOperador())) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Operador " + operador.getIdOperador()
                            + " tentou enviar preços da pesquisa " + pesquisaRecebida.getIdPesquisa() + " em nome do operador "
                            + pesquisaRecebida.getIdOperador() + "!", LOG.SISTEMA);
                }

                if (mapPesquisasDisponiveis.get(pesquisaRecebida.getIdPesquisa()) == null) {
                    throw new RNException("Não é possível enviar preços para a pesquisa " + pesquisaRecebida.getIdPesquisa() + ", pois ela já foi encerrada!", TIPO_LOG.ATIVIDADE,
                            "Operador " + operador.getIdOperador() + " tentou se sucesso enviar preços para pesquisa " + pesquisaRecebida.getIdPesquisa() + ", porque ela já foi finalizada!", LOG.SISTEMA);
                }

                // obtem preços já inseridos
                ArrayList<PesquisaItemConcorrente> precosJaInseridos = pesquisaItemConcorrenteDAO.listaPorPesquisaEOperador(pesquisaRecebida.getIdPesquisa(), pesquisaRecebida.getIdOperador());

                // obtem concorrentes selecionados para pesquisa
                HashMap<Integer, Concorrente> concorrenteSelecionadosParaPesquisa = pesquisaConcorrenteDAO.mapeiaConcorrentesDaPesquisa(pesquisaRecebida.getIdPesquisa());

                // obtem Itens para a pesquisa
                HashMap<Integer, PesquisaItens> itensSelecionadosParaPesquisa = pesquisaItensDAO.mapeiaPorPesquisaComId(pesquisaRecebida.getIdPesquisa());

                // obtem Operadores para a pesquisa
                HashMap<Integer, Operador> operadoresSelecionadosParaPesquisa = pesquisaOperadorDAO.mapeiaOperadoresDaPesquisa(pesquisaRecebida.getIdPesquisa());

                // obtem os Itens Preços
                HashMap<Integer, ArrayList<PesquisaItemConcorrente>> mapItensPrecos = pesquisaRecebida.getMapItensPrecos();

                // atualiza a data de sincronização em cada item de preço e depois verifica se pode inserir
                for (Map.Entry<Integer, ArrayList<PesquisaItemConcorrente>> entry : mapItensPrecos.entrySet()) {

                    // The map keys are not read. Only the price lists are walked, and each price
                    // is checked against the survey-level maps and the prices stored before this
                    // call.
                    ArrayList<PesquisaItemConcorrente> precos = entry.getValue();
                    for (PesquisaItemConcorrente preco : precos) {

                        // seta a data de sincronização
                        preco.setDataSincronizacao(dataSincronizacao);
                        // Replaces the price's operator id with the survey's operator, which the
                        // earlier check has already tied to the authenticated operator.
                        preco.setIdOperador(pesquisaRecebida.getIdOperador());

                        // verifica se o operador já participa da pesquisa
                        if (operadoresSelecionadosParaPesquisa.get(pesquisaRecebida.getIdOperador()) == null) {
                            // This check uses only survey-level data, so it gives the same answer
                            // for every price of a survey. It is reached only when the survey
                            // carries at least one price.
                            throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Não foi possível receber preços da pesquisa "
                                    + pesquisaRecebida.getIdPesquisa() + " do operador " + pesquisaRecebida.getIdOperador() + " porque ele não foi selecionado para esta pesquisa."
                                    , LOG.SISTEMA);
                        }

                        // verifica se o Item já está na pesquisa
                        if (itensSelecionadosParaPesquisa.get(preco.getIdPesquisaItens()) == null) {
                            throw new RNException("Há Itens não selecionados para pesquisa " + pesquisaRecebida.getIdPesquisa() + "!", TIPO_LOG.ATIVIDADE, "Não foi possível receber preços da pesquisa "
                                    + pesquisaRecebida.getIdPesquisa() + " para pesquisaItem " + preco.getIdPesquisaItens() + " porque ele não foi selecionado para esta pesquisa."
                                    , LOG.SISTEMA);
                        }

                        // verifica se o concorrente já está na pesquisa
                        if (concorrenteSelecionadosParaPesquisa.get(preco.getIdConcorrente()) == null) {
                            // The competitor name comes from the full competitor map, because at
                            // this point the competitor is absent from the survey's map.
                            throw new RNException("O concorrente " + todosConcorrentes.get(preco.getIdConcorrente()).getNome() + " não foi selecionado para pesquisa " + pesquisaRecebida.getIdPesquisa() + "!", TIPO_LOG.ATIVIDADE, "Não foi possível receber preços da pesquisa "
                                    + pesquisaRecebida.getIdPesquisa() + " para concorrente " + preco.getIdConcorrente() + " porque ele não foi selecionado para esta pesquisa."
                                    , LOG.SISTEMA);
                        }

                        // verifica se o item preço já existe no banco (baseado no item da pesquisa)
                        if (precosJaInseridos.stream().filter(p -> (p.getIdConcorrente() == preco.getIdConcorrente() && p.getIdPesquisaItens() == preco.getIdPesquisaItens())).collect(Collectors.toList()).size() > 0) {
                            // A price counts as repeated when a stored price for the same survey
                            // and operator has the same competitor and the same item.
                            throw new RNException("Preços para pesquisa " + pesquisaRecebida.getIdPesquisa() + " do concorrente " + todosConcorrentes.get(preco.getIdConcorrente()).getIdConcorrente() + " já foram enviados antes.", TIPO_LOG.ATIVIDADE, "Não foi possível receber preços da pesquisa "
                                    + pesquisaRecebida.getIdPesquisa() + " do concorrente " + preco.getIdConcorrente() + " porque eles já foram enviados antes."
                                    , LOG.SISTEMA);
                        }

                        // persiste o novo item de pesquisa
                        pesquisaItemConcorrenteDAO.insere(preco);
                    }
                }
            }

            // Reached only after every survey and price has passed, so all inserts of the call are
            // committed together.
            conDB.commit();

        } catch (SQLException sqlException) {
            // SQLException here comes from setAutoCommit or commit and goes to the generic
            // handler. The session argument is null in every handler because no SessionObject
            // exists in this class.
            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, null);
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, null);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, null);
        } catch (RNException rnException) {
            // The RNExceptions thrown by the checks above land here. They are passed with the log
            // connection to trataRNException, whose returned exception is what the caller
            // receives.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, null);
        } finally {

            // Closes each connection separately, so a failure closing one does not skip the other.
            // A connection that was never opened is null, and that failure is caught and printed.
            try {
                conDB.close();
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

}
