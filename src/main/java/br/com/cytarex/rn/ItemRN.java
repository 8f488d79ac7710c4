/*
 * Serves item lists for the current session's company. Each list is fetched through an item
 * data-access object over a connection, opened per call, to that company's "central" database,
 * then optionally filtered and always sorted by description. Every public method follows the same
 * sequence: open a system database connection that is used only for error handling, open the
 * client connection, validate inputs and confirm the sector and subsector exist where asked, run
 * the query, drop deactivated items in the sector and term searches, sort with the shared
 * comparator, and close both connections in finally. Failures go to ExceptionUtils together with
 * the logging connection and the session, and whatever it returns is thrown. The only state kept
 * between calls is the session object and the comparator, and no connection outlives the call that
 * opened it.
 */
package br.com.cytarex.rn;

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
import br.com.cytarex.modelo.Grupo;
import br.com.cytarex.modelo.GrupoSub;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ItemRN {
    /**
     * Session supplied by the caller. Its getEmpresa() decides which client database every call
     * connects to, and the same object is handed to every ExceptionUtils handler, so each reported
     * error carries the session it happened in.
     */
    private SessionObject sessionObject;

    /**
     * Shared by every method, so all returned lists have the same order. Descriptions are compared
     * with String.compareTo, which compares UTF-16 code units rather than dictionary order:
     * "Banana" (B = 66) sorts before "abacate" (a = 97), and "Ábaco" (Á = 193) comes after both.
     * Items with equal descriptions keep the order the DAO returned them in, because List.sort is
     * stable.
     */
    private Comparator<Item> descricaoCrescente = 
            new Comparator<Item>() { 
                @Override
                public int compare(Item i1, Item i2) {
                    return i1.getDescricao().compareTo(i2.getDescricao());
                }
            };

    /**
     * Only stores the session. Nothing is opened here, so creating an ItemRN costs nothing, and
     * each method opens and closes its own connections.
     */
    public ItemRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }



    /**
     * Returns the items linked to a seller id, sorted by description, with deactivated items left
     * in. The id is not checked here and is passed straight to the DAO. Any failure, whether from
     * the DAO, from opening a connection or of any other kind, is handed to the matching
     * ExceptionUtils handler before it leaves the method.
     */
    public List<Item> listaAssociadosAoVendedor(Long idVendedor) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try{

            // The logging connection is opened first so the catch handlers already have it if
            // opening the client connection fails. If this call itself fails, the handlers receive
            // null in its place.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            // Connects to the "central" database configured for the session's company, so sessions
            // from different companies query different item sets.
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            List<Item> itens = itemDAO.listaAssociadosAoVendedor(idVendedor);

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            // The catch order matters: DAOException and ConnectionException must come before the
            // general Exception clause, or they would be handled as generic errors. Each handler
            // still receives an open logging connection, because finally runs only after the catch
            // block has finished.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(Exception exception){
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        }
        finally{
            // Each connection is closed in its own try. A failure on one, including a reference
            // still null because opening never got that far, is only printed to stderr. The other
            // connection still gets closed, and the exception already on its way out is not
            // replaced.
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Same flow as listaAssociadosAoVendedor, but keyed by supplier code. The code is not
     * validated, and deactivated items are kept in the result.
     */
    public List<Item> listaAssociadosAoFornecedor(Integer codFornecedor) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            List<Item> itens = itemDAO.listaAssociadosAoFornecedor(codFornecedor);

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(Exception exception){
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }



    /**
     * Looks up items by one or more barcodes. Both connections are opened before validation, so a
     * connection failure is reported ahead of any input error, and input errors also go through
     * the logging path.
     */
    public ArrayList<Item> lista(String... codsBarras) throws RNException{

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // verificação de campos obrigatórios
            if(codsBarras != null && codsBarras.length >= 1){

                // verificando se o array contém algum codigo de barras invalido
                for(String cod : codsBarras){
                    // One code failing GeneralUtils.soNumero rejects the whole array, and no
                    // partial result is returned. The exception is raised inside the try, so it
                    // reaches the RNException clause below.
                    if(!GeneralUtils.soNumero(cod)){
                        throw new RNException(
                            "C\u00f3digos de barras inv\u00e1lidos!",
                            br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE,
                            "Existe codigo de barras inv\u00e1lido no array! (" +getClass()+ ")!",
                            LOG.USUARIO
                        );
                    }
                }

                // The validated array is passed whole to the DAO in a single call. Deactivated
                // items are not removed in this method.
                ArrayList<Item> itens = itemDAO.lista(codsBarras);

                // ordenando itens cfme a sua descrição
                itens.sort(descricaoCrescente);
  
                return itens;
                
            }
            else{
                // Reached for a null array or an explicitly empty one such as lista(new
                // String[0]). A bare lista() call binds to the no-argument overload, never to this
                // one, because Java prefers a non-varargs match.
                throw new RNException(
                    "C\u00f3digos de barras inv\u00e1lidos!",
                    br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE,
                    "O array codsBarras \u00e9 nulo ou vazio! (" +getClass()+ ")!",
                    LOG.USUARIO
                );
            }
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            // Business-rule errors thrown above land here and go to trataRNException with the
            // logging connection. This is how rejected input gets handled the same way as database
            // errors.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        catch(Exception exception){
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }
    

    /**
     * Returns every item the DAO's lista() yields, sorted by description, with deactivated items
     * kept. Only DAOException and ConnectionException are routed to ExceptionUtils here. There is
     * no general Exception clause, so any other runtime error propagates without passing through
     * the handlers, though finally still closes both connections.
     */
    public ArrayList<Item> lista() throws RNException{

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            ArrayList<Item> itens = itemDAO.lista();

            itens.sort(descricaoCrescente);

            return itens;

        } 
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }


    

    /**
     * Lists the items of a sector and subsector, limited to the given barcodes, after checking
     * that both codes exist. Only codSetor is checked for null up front. The subsector code goes
     * straight to the lookup, and the subsector is rejected only when that lookup returns null.
     */
    public List<Item> listaPorSetorSubSetorECodigosBarras(
            Integer codSetor, 
            Integer codSubSetor, 
            String[] codigosBarras)
            throws RNException {

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // verificando se o setor foi informado
            if(codSetor == null){
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor com cod nulo!",
                        LOG.USUARIO);
            }

            // Existence is checked through the group DAO on the same client connection, so a
            // sector code unknown to this company's database is rejected before the item query
            // runs.
            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);

            Grupo grupo = grupoDAO.buscaPorCod(codSetor);

            if(grupo == null){
                throw new RNException(
                        "Setor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o setor de cod: " + codSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            // The subsector is looked up by its own code only, without reference to the sector
            // just found. Matching the pair is left to the item query.
            GrupoSubDAO grupoSubDAO = new GrupoSubDAOJDBC(conDBUser);

            GrupoSub subGrupo = grupoSubDAO.buscaPorCod(codSubSetor);

            if(subGrupo == null){
                throw new RNException(
                        "SubSetor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o subSetor de cod: " + codSubSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // codigosBarras goes to the DAO as given. This method does not run the per-code check
            // that lista(String...) applies.
            List<Item> itens = itemDAO.listaPorGrupoSubGrupoECodigosBarras(codSetor, codSubSetor, codigosBarras);

            // removendo os itens desativados/inativos
            itens.removeIf(i -> i.getDesativado());

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch (RNException rnException) {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Runs the same null and existence checks as listaPorSetorSubSetorECodigosBarras, then
     * searches for descriptions containing termoDescricao within that sector and subsector. The
     * term has no null or length check here, unlike listaComlikeNoCodOuDescricao, which requires
     * at least 3 characters.
     */
    public List<Item> listaPorSetorSubSetorEDescricaoQueContem(
            Integer codSetor, 
            Integer codSubSetor, 
            String termoDescricao)
            throws RNException {

        

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // verificando se o setor foi informado
            if(codSetor == null){
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor com cod nulo!",
                        LOG.USUARIO);
            }

            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);

            Grupo grupo = grupoDAO.buscaPorCod(codSetor);

            if(grupo == null){
                throw new RNException(
                        "Setor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o setor de cod: " + codSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            GrupoSubDAO grupoSubDAO = new GrupoSubDAOJDBC(conDBUser);

            // As in the barcode variant, codSubSetor has no separate null check. A null code is
            // simply given to buscaPorCod, and only a null result stops the call.
            GrupoSub subGrupo = grupoSubDAO.buscaPorCod(codSubSetor);

            if(subGrupo == null){
                throw new RNException(
                        "SubSetor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o subSetor de cod: " + codSubSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // Deactivated items are removed after this query returns, so the DAO may return more
            // rows than the caller finally receives.
            List<Item> itens = itemDAO.listaPorGrupoESubGrupoComDescricaoQueContem(codSetor, codSubSetor, termoDescricao);

            // removendo os itens desativados/inativos
            itens.removeIf(i -> i.getDesativado());

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }



    /**
     * Sector-only description search. It checks that the sector code is non-null and exists,
     * searches descriptions containing termoDescricao, drops deactivated items and sorts what
     * remains.
     */
    public List<Item> listaPorSetorEDescricaoQueContem(
            Integer codSetor, 
            String termoDescricao)
            throws RNException {



        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // verificando se o setor foi informado
            if(codSetor == null){
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor com cod nulo!",
                        LOG.USUARIO);
            }

            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);

            Grupo grupo = grupoDAO.buscaPorCod(codSetor);

            if(grupo == null){
                throw new RNException(
                        "Setor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o setor de cod: " + codSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // The term reaches the DAO unchecked. A null or very short term is passed along as is,
            // and how it is matched is up to the DAO.
            List<Item> itens = itemDAO.listaPorGrupoComDescricaoQueContem(codSetor, termoDescricao);

            // removendo os itens desativados/inativos
            itens.removeIf(i -> i.getDesativado());

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Sector-only barcode search. The sector must be non-null and exist, while codigosBarras is
     * not inspected before the DAO call.
     */
    public List<Item> listaPorSetorECodigosBarras(
        Integer codSetor, 
        String[] codigosBarras)
        throws RNException {



        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // verificando se o setor foi informado
            if(codSetor == null){
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor com cod nulo!",
                        LOG.USUARIO);
            }

            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);

            Grupo grupo = grupoDAO.buscaPorCod(codSetor);

            if(grupo == null){
                throw new RNException(
                        "Setor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o setor de cod: " + codSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // Results are filtered and sorted in memory after the query, in the same order as the
            // other sector methods: remove deactivated items first, then sort.
            List<Item> itens = itemDAO.listaPorGrupoECodigosBarras(codSetor, codigosBarras);

            // removendo os itens desativados/inativos
            itens.removeIf(i -> i.getDesativado());

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Lists all items of one sector once the code is non-null and found in the client database. No
     * subsector is involved.
     */
    public ArrayList<Item> listaPorSetor(
            Integer codSetor) 
            throws RNException {

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // verificando se o setor foi informado
            if(codSetor == null){
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor com cod nulo!",
                        LOG.USUARIO);
            }

            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);

            Grupo grupo = grupoDAO.buscaPorCod(codSetor);

            if(grupo == null){
                throw new RNException(
                        "Setor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o setor de cod: " + codSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // Filtering happens after the query. For example, a sector with 10 items, 4 of them
            // deactivated, returns 6 items sorted by description.
            ArrayList<Item> itens = itemDAO.listaPorGrupo(codSetor);

            // removendo os itens desativados/inativos
            itens.removeIf(i -> i.getDesativado());

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }

            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }

    

    /**
     * Free-text search over either barcode or description, chosen by the form of the term.
     * Deactivated items are removed and the rest are sorted.
     */
    public ArrayList<Item> listaComlikeNoCodOuDescricao(String termoDeBusca) throws RNException{

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // Terms shorter than 3 characters are refused: "ab" is rejected, while "abc" passes.
            // The check runs after both connections are open, so the refusal also goes through
            // trataRNException.
            if(termoDeBusca == null || termoDeBusca.length() < 3){
                throw new RNException(
                    "Campo de busca inv\u00e1lido, deve ter no m\u00ednimo 3 caracteres!",
                    br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE,
                    "Termo informado para busca de itens \u00e9 nulo!",
                    LOG.USUARIO
                );  
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // This empty list is always replaced by the result of one of the branches below. It
            // never reaches the caller as is.
            ArrayList<Item> itens = new ArrayList<Item>();

            // Se o termo tiver apenas números, busca apenas por código de barras
            if(GeneralUtils.soNumero(termoDeBusca)){
                itens = itemDAO.listaComCodBarrasQueContem(termoDeBusca);
            }
            else{
                itens = itemDAO.listaComDescricaoQueContem(termoDeBusca);
            }

            // Applies to whichever search ran: deactivated items are dropped first, then the
            // remaining items are sorted by description.
            itens.removeIf(i -> i.getDesativado());

            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }
            try{
                conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }


    /**
     * Lists the items of a sector and subsector. Unlike the other subsector methods, both codes
     * are checked for null before any lookup, each with its own log message, so the record shows
     * which of the two was missing.
     */
    public ArrayList<Item> listaPorSetorESubSetor(Integer codSetor, Integer codSubSetor) throws RNException{

        Connection conDBUser = null;

        Connection conServerDBLogs = null;

        try{

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // verificação do campo de setor
            if(codSetor == null){
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor e subsetor com cod nulo para setor!",
                        LOG.USUARIO);
            }

            // verificação do campo de subsetor
            if(codSubSetor == null){
                // A null subsector code stops the call here, before the sector lookup and before
                // any query.
                throw new RNException(
                        "N\u00e3o foi poss\u00edvel realizar a busca dos itens!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o \u00e9 poss\u00edvel busca itens por setor e subsetor com cod nulo para subsetor!",
                        LOG.USUARIO);
            }

            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);

            Grupo grupo = grupoDAO.buscaPorCod(codSetor);

            if(grupo == null){
                throw new RNException(
                        "Setor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o setor de cod: " + codSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            GrupoSubDAO grupoSubDAO = new GrupoSubDAOJDBC(conDBUser);

            // This point is reached only with a non-null sector that exists, so a failure here can
            // only concern the subsector.
            GrupoSub subGrupo = grupoSubDAO.buscaPorCod(codSubSetor);

            if(subGrupo == null){
                throw new RNException(
                        "SubSetor inv\u00e1lido!", 
                        br.com.cytarex.modelo.TIPO_LOG.ATIVIDADE, 
                        "N\u00e3o foi poss\u00edvel listar os itens para o subSetor de cod: " + codSubSetor + " porque ele n\u00e3o existe!",
                        LOG.USUARIO);
            }

            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);

            // Both existence checks have passed at this point. An empty list returned to the
            // caller therefore means the pair has no active items, not that a code was unknown.
            ArrayList<Item> itens = itemDAO.listaPorGrupoESubGrupo(codSetor, codSubSetor);

            // removendo os itens desativados/inativos
            itens.removeIf(i -> i.getDesativado());

            // ordenando itens cfme a sua descrição
            itens.sort(descricaoCrescente);

            return itens;
        }
        catch(DAOException daoException){
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException){
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch(RNException rnException){
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally{
            try{
                conDBUser.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechamento da conex\u00e3o com banco de dados em " + getClass());
            }
            // The logging connection is closed last, after the client connection, because the
            // catch handlers above may already have used it.
            try{
            conServerDBLogs.close();
            }
            catch(Exception exception){
                System.err.println("Erro no fechmaneto da conex\u00e3o com banco de dados em " + getClass());
            }
        }
    }
 
}
