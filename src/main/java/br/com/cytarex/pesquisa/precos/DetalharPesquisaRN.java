/*
 * Builds a full read-only view of one price survey for the session's company. The detalha method
 * opens two system-database connections and one client-database connection to "central", and
 * checks that the survey exists and belongs to the session's company. It then loads the company's
 * operators and competitors and trims each map down to the ids the survey uses. It adds the
 * survey's items and competitor prices, and from the client database adds store prices, registered
 * margins and last-purchase costs, all limited to the survey's item keys. SQL, DAO and connection
 * failures are converted through ExceptionUtils, and all three connections are closed in finally.
 */
package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CompraProdutosDAO;
import br.com.cytarex.dao.CompraProdutosDAOJDBC;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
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
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.PesquisaCompleta;
import br.com.cytarex.modelo.PesquisaItens;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Stateless apart from the session, whose company scopes every lookup and whose user id appears in
 * log details.
 */
public class DetalharPesquisaRN {

    private SessionObject sessionObject;

    public DetalharPesquisaRN(SessionObject sessionObject) {

        this.sessionObject = sessionObject;

    }

    /**
     * Returns a PesquisaCompleta in which every map is keyed consistently with the survey's items.
     * A null id, a missing survey or a survey of another company throws RNException. RNException
     * is not one of the caught types, so it propagates unchanged.
     */
    public PesquisaCompleta detalha(Integer idPesquisa) throws RNException {

        Connection conDB = null, conDBUser = null, conServerDBLogs = null;

        try {

            // The log connection is opened first; if this open fails, conServerDBLogs is still
            // null when it is handed to ExceptionUtils.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.
                    getEmpresa(), "central"));

            // The check runs after the connections are opened, so a null id still opens all three,
            // and finally closes them.
            if (idPesquisa == null) {

                throw new RNException("Pesquisa não encontrada!", TIPO_LOG.ATIVIDADE,
                        "Não foi possível detalhar pesquisa com id nulo!", LOG.USUARIO);

            }

            PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);

            Pesquisa pesquisa = pesquisaDAO.buscaPorId(idPesquisa);

            if (pesquisa == null) {

                throw new RNException("Pesquisa não encontrada!", TIPO_LOG.ATIVIDADE,
                        "Não foi possível detalhar a pesquisa de id " + idPesquisa + " porque ela não existe!", LOG.USUARIO);

            }

            // A survey from another company gets the same user message as a missing one; only the
            // log detail differs.
            if (!Objects.equals(sessionObject.getEmpresa().getIdEmpresa(), pesquisa.getIdEmpresa())) {

                throw new RNException("Pesquisa não encontrada!", TIPO_LOG.ATIVIDADE,
                        "Não foi possível detalhar pesquisa " + idPesquisa + " para o usuário de id "
                        + sessionObject.getUsuario().getIdUsuario() + " porque ela não pertence a empresa dele!", LOG.USUARIO);

            }

            OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);

            /* TODOS OS OPERADORES DA EMPRESA */
            HashMap<Integer, Operador> operadores = operadorDAO.mapeiaPorEmpresaComId(sessionObject.getEmpresa().getIdEmpresa());

            PesquisaOperadorDAO pesquisaOperadorDAO = new PesquisaOperadorDAOJDBC(conDB);

            /* IDS DOS OPERADORES QUE ESTÃO SENDO USADOS NA PESQUISA */
            HashSet<Integer> setIdsOperadores = pesquisaOperadorDAO.listaIdsOperadoresDistintosPorPesquisa(idPesquisa);

            /* APAGA TODOS OS NÃO ESTÃO SENDO USADOS */
            Iterator<Map.Entry<Integer, Operador>> itTodosOsOperadoresDaEmpresa = operadores.entrySet().iterator();

            // Keeps only company operators whose id the survey uses, removing through the iterator
            // so the map can shrink during the walk. Example: company {1,2,3}, survey uses {2,5},
            // result {2}; id 5 never appears because it is not in the company map.
            while (itTodosOsOperadoresDaEmpresa.hasNext()) {

                Map.Entry<Integer, Operador> entry = itTodosOsOperadoresDaEmpresa.next();

                if (!setIdsOperadores.contains(entry.getKey())) {

                    itTodosOsOperadoresDaEmpresa.remove();

                }

            }

            ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);

            /* TODOS OS CONCORRENTES DA EMPRESA */
            HashMap<Integer, Concorrente> concorrentes = concorrenteDAO.mapeiaPorEmpresaComId(sessionObject.getEmpresa().getIdEmpresa());

            PesquisaConcorrenteDAO pesquisaConcorrenteDAO = new PesquisaConcorrenteDAOJDBC(conDB);

            /* IDS DOS CONCORRENTES QUE ESTÃO SENDO USADOS NA PESQUISA */
            HashSet<Integer> setIdsConcorrentes = pesquisaConcorrenteDAO.listaIdsConcorrentesDistintosPorPesquisa(idPesquisa);

            /* APAGA TODOS OS NÃO ESTÃO SENDO USADOS */
            Iterator<Map.Entry<Integer, Concorrente>> itTodosOsConcorrentesDaEmpresa = concorrentes.entrySet().iterator();

            // Same trimming as for operators: only competitors referenced by the survey remain.
            while (itTodosOsConcorrentesDaEmpresa.hasNext()) {

                Map.Entry<Integer, Concorrente> entry = itTodosOsConcorrentesDaEmpresa.next();

                if (!setIdsConcorrentes.contains(entry.getKey())) {

                    itTodosOsConcorrentesDaEmpresa.remove();

                }

            }

            /* ITENS */
            PesquisaItensDAO pesquisaItensDAO = new PesquisaItensDAOJDBC(conDB);
            // These item keys are the filter applied below to store prices, margins and costs, so
            // store maps must use the same key format to match.
            HashMap<String, PesquisaItens> itens = pesquisaItensDAO.mapeiaPorPesquisaComSku(idPesquisa);

            PesquisaItemConcorrenteDAO pesquisaItemConcorrenteDAO = new PesquisaItemConcorrenteDAOJDBC(conDB);
            // Nested map: outer key is the item code, inner key is the competitor id, value is
            // that competitor's price.
            HashMap<String, HashMap<Integer, Double>> precosConcorrentes = pesquisaItemConcorrenteDAO.mapeiaPrecosPorPesquisaComCodBarrasEConcorrente(idPesquisa);

            PesquisaCompleta pesquisaCompleta = new PesquisaCompleta();
            pesquisaCompleta.setPesquisa(pesquisa);
            pesquisaCompleta.setnLoja(pesquisa.getnLoja());
            pesquisaCompleta.setOperadores(operadores);
            pesquisaCompleta.setConcorrentes(concorrentes);
            pesquisaCompleta.setItens(itens);
            pesquisaCompleta.setPrecosConcorrentes(precosConcorrentes);

            conDB.setCatalog("central");

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);

            // The store is looked up by the survey's store number; with no such store, empty maps
            // stand in so the trimming and setters below still run.
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(pesquisaCompleta.getnLoja());

            Map<String, Double> precosLoja, margensCadLoja;

            if (loja != null) {

                precosLoja = itemDAO.mapeiaPrecosPorLojaComCodigoBarras(pesquisaCompleta.getnLoja());

                margensCadLoja = itemDAO.mapeiaMargensCadastroPorLojaComCodigoBarras(pesquisaCompleta.getnLoja());

            } else {

                precosLoja = new HashMap<>();
                margensCadLoja = new HashMap<>();

            }

            // Iterates a copy of the keys so removing from precosLoja inside the loop does not
            // disturb the iteration. Example: store has {A,B,C}, survey items {B}, result {B}.
            ArrayList<String> listAux = new ArrayList<>(precosLoja.keySet());

            listAux.forEach((sku) -> {

                if (!itens.containsKey(sku)) {

                    precosLoja.remove(sku);

                }

            });

            pesquisaCompleta.setPrecosLoja(precosLoja);

            // The same trimming is applied to registered margins.
            listAux = new ArrayList<>(margensCadLoja.keySet());

            listAux.forEach((sku) -> {

                if (!itens.containsKey(sku)) {

                    margensCadLoja.remove(sku);

                }

            });

            pesquisaCompleta.setMargenCadastroLoja(margensCadLoja);

            CompraProdutosDAO compraProdutosDAO = new CompraProdutosDAOJDBC(conDBUser);

            listAux = new ArrayList<>(itens.keySet());

            HashMap<String, Double> custosLoja = new HashMap<>();

            // One cost query per survey item, each using the current time as the reference date;
            // 200 items means 200 queries on conDBUser.
            for (String sku : listAux) {

                custosLoja.put(sku, compraProdutosDAO.buscaCustoUltCompra(sku, new Date(),
                        pesquisaCompleta.getnLoja()));

            }

            listAux.clear();

            pesquisaCompleta.setCustosLoja(custosLoja);

            return pesquisaCompleta;

        } catch (SQLException sqlException) {

            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

        } catch (DAOException daoException) {

            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {

            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } finally {

            // Each close has its own try so one failure does not skip the others. A connection
            // that never opened is null, and the resulting exception is caught and only printed.
            try {

                conDBUser.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());

            }

            try {

                conDB.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());

            }

            try {

                conServerDBLogs.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());

            }

        }

    }

}
