/*
 * Synchronises permission records in the system database whenever a timer fires. First, every
 * constant of Funcionalidade.DESCRICAO_FUNCIONALIDADE gets a stored, active Funcionalidade row.
 * Then each company gets a full-access permission row for every functionality. Each of the
 * company's users gets a row for every functionality and store number found in that company's
 * "central" database. Only missing rows are inserted, so repeated runs leave existing rows
 * unchanged. Two SQL-script helpers send file contents to the system database through
 * executaComando, which opens its own connections for each call.
 */
package br.com.cytarex.setups;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.EmpresaDAO;
import br.com.cytarex.dao.EmpresaDAOJDBC;
import br.com.cytarex.dao.FuncionalidadeDAO;
import br.com.cytarex.dao.FuncionalidadeDAOJDBC;
import br.com.cytarex.dao.PermissaoFuncionalidadeEmpresaDAO;
import br.com.cytarex.dao.PermissaoFuncionalidadeEmpresaDAOJDBC;
import br.com.cytarex.dao.PermissaoFuncionalidadeUsuarioLojaDAO;
import br.com.cytarex.dao.PermissaoFuncionalidadeUsuarioLojaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.UsuarioDAO;
import br.com.cytarex.dao.UsuarioDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.Funcionalidade;
import br.com.cytarex.modelo.PermissaoFuncionalidadeEmpresa;
import br.com.cytarex.modelo.PermissaoFuncionalidadeUsuarioLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class VerificadorBancoDeDados extends TimerTask {

    /**
     * Catches everything so no exception escapes run; an exception thrown out of a TimerTask would
     * end the java.util.Timer thread and cancel its later runs.
     */
    @Override
    public void run() {
        try {
            verificaPermissoes();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins every non-blank line of the file with no separator and sends the result as one
     * command. For example, the lines "DELETE FROM t" and "WHERE x=1" become "DELETE FROM tWHERE
     * x=1". If the file cannot be opened, leitor stays null, and the close in finally throws and
     * is caught and printed.
     */
    private void executaScriptCompleto(File scriptSQL) {
        BufferedReader leitor = null;
        try {
            leitor = new BufferedReader(new FileReader(scriptSQL));
            StringBuilder sQuery = new StringBuilder();

            String linha = leitor.readLine();
            while(linha != null) {
                if(!linha.trim().isEmpty())
                    sQuery.append(linha);
                linha = leitor.readLine();
            }
            executaComando(sQuery.toString());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                leitor.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends each non-blank line as a separate command. executaComando handles its own failures, so
     * a failing line does not stop the lines after it. Each line opens and closes its own pair of
     * connections.
     */
    private void executaScriptsLinhaPorLinha(File scriptSQL) {
        BufferedReader leitor = null;
        try {
            leitor = new BufferedReader(new FileReader(scriptSQL));

            String linha = leitor.readLine();
            while(linha != null) {
                if(!linha.trim().isEmpty())
                    executaComando(linha);
                linha = leitor.readLine();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                leitor.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens two connections to the same system database. conServerDBLogs is only passed to the
     * ExceptionUtils handlers so they can record a failure. The query runs as a one-element batch
     * on conDB.
     */
    private void executaComando(String query) {
        Connection conDB = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            Statement stmt = conDB.createStatement();
            stmt.addBatch(query);
            stmt.executeBatch();
        }
        catch(ConnectionException ce) {
            ExceptionUtils.trataConnectionException(ce, conServerDBLogs, null);
            }
        catch(SQLException ex) {
            ExceptionUtils.trataException(ex, conServerDBLogs, null);
        }
        catch(Exception ex) {
            ExceptionUtils.trataException(ex, conServerDBLogs, null);
            }
        finally {
            // Each close has its own try, so a failure closing one connection still lets the other
            // close. A null connection, left when the open failed, lands in the catch and prints
            // the message.
            try {
                conDB.close();
            }
            catch(Exception e) {
                System.err.println("Erro no fechamento da conex\u00E3o com banco de dados em " + this.getClass());
            }
            try {
                conServerDBLogs.close();
            }
            catch(Exception e) {
                System.err.println("Erro no fechmaneto da conex\u00E3o com banco de dados em " + this.getClass());
            }
        }
    }

    /**
     * All work on functionalities, companies, users and permissions uses conDB. The per-company
     * connection is used only to read store numbers.
     */
    private void verificaPermissoes() {
        Connection conDB = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            FuncionalidadeDAO funcionalidadeDAO = new FuncionalidadeDAOJDBC(conDB);
            Map<Funcionalidade.DESCRICAO_FUNCIONALIDADE,Funcionalidade> mapFuncionalidades = funcionalidadeDAO.mapeiaComDescricao();
            // Walks the enum rather than the stored rows, so a constant with no row gets one,
            // active by default. Rows with no matching constant are neither touched nor removed.
            for(Funcionalidade.DESCRICAO_FUNCIONALIDADE descricaoFuncionalidade : Funcionalidade.DESCRICAO_FUNCIONALIDADE.values()) {
                Funcionalidade funcionalidade = mapFuncionalidades.get(descricaoFuncionalidade);
                if(funcionalidade == null) {
                    funcionalidade = new Funcionalidade();
                    funcionalidade.setAtiva(true);
                    funcionalidade.setDescricao(descricaoFuncionalidade);
                    funcionalidadeDAO.adiciona(funcionalidade);
                }
            }

            // Reloaded so the loops below include the rows just inserted, with the ids as stored.
            mapFuncionalidades = funcionalidadeDAO.mapeiaComDescricao();

            EmpresaDAO empresaDAO = new EmpresaDAOJDBC(conDB);
            List<Empresa> empresas = empresaDAO.lista();
            PermissaoFuncionalidadeEmpresaDAO permissaoFuncionalidadeEmpresaDAO = new PermissaoFuncionalidadeEmpresaDAOJDBC(conDB);
            // Each company has its own try/catch/finally, so an error for one company is logged
            // and the loop moves on to the next company.
            for(Empresa empresa : empresas) {
                Connection conDBEmpresa = null;
                try {
                    // The existing company permissions are keyed by functionality id, so the
                    // lookup below finds whether a row already exists.
                    Map<Integer,PermissaoFuncionalidadeEmpresa> permissoesEmpresa = permissaoFuncionalidadeEmpresaDAO.mapeiaPorEmpresaComIdFuncionalidade(empresa.getIdEmpresa());
                    for(Funcionalidade funcionalidade : mapFuncionalidades.values()) {
                        // A missing company permission is created with read, change and delete all
                        // set to true. These inserts happen before the company database is opened,
                        // so they are issued even if that connection later fails.
                        PermissaoFuncionalidadeEmpresa permissao = permissoesEmpresa.get(funcionalidade.getIdFuncionalidade());
                        if(permissao == null) {
                            permissao = new PermissaoFuncionalidadeEmpresa();
                            permissao.setIdEmpresa(empresa.getIdEmpresa());
                            permissao.setIdFuncionalidade(funcionalidade.getIdFuncionalidade());
                            permissao.setAlteracao(true);
                            permissao.setExclusao(true);
                            permissao.setLeitura(true);
                            permissaoFuncionalidadeEmpresaDAO.adiciona(permissao);
                        }
                    }
                    // Opens the company's "central" client database only to read its distinct
                    // store numbers. Each store number then becomes a permission dimension for
                    // every user.
                    conDBEmpresa = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(empresa, "central"));

                    SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBEmpresa);
                    Integer[] nLojas = sefContribuinteDAO.listaNLojasDistintos().toArray(new Integer[0]);

                    UsuarioDAO usuarioDAO = new UsuarioDAOJDBC(conDB);
                    List<Usuario> usuarios = usuarioDAO.listaPorEmpresa(empresa.getIdEmpresa());
                    PermissaoFuncionalidadeUsuarioLojaDAO permissaoFuncionalidadeUsuarioLojaDAO = new PermissaoFuncionalidadeUsuarioLojaDAOJDBC(conDB);
                    for(Usuario usuario : usuarios) {
                        // The existing rows are keyed by an entry of (store number, functionality
                        // id). AbstractMap.SimpleEntry compares by key and value, so the new entry
                        // built below matches a stored key with the same pair.
                        Map<Map.Entry<Integer,Integer>,PermissaoFuncionalidadeUsuarioLoja> permissoes = permissaoFuncionalidadeUsuarioLojaDAO.mapeiaPorUsuarioComLojaEFuncionalidade(usuario.getIdUsuario());
                        // Checks users × functionalities × stores combinations. For example, 2
                        // users, 3 functionalities and 4 stores give 24 lookups, with an insert
                        // for each combination that is missing. A company with no store numbers
                        // gets no user rows.
                        for(Funcionalidade funcionalidade : mapFuncionalidades.values()) {
                            for(Integer nLoja : nLojas) {
                                PermissaoFuncionalidadeUsuarioLoja permissao = permissoes.get(new AbstractMap.SimpleEntry<>(nLoja,funcionalidade.getIdFuncionalidade()));
                                if(permissao == null) {
                                    permissao = new PermissaoFuncionalidadeUsuarioLoja();
                                    permissao.setnLoja(nLoja);
                                    permissao.setIdUsuario(usuario.getIdUsuario());
                                    permissao.setIdFuncionalidade(funcionalidade.getIdFuncionalidade());
                                    // A new row gets all three rights when the user's profile is
                                    // in the functionality's default profiles, and none otherwise.
                                    // Existing rows keep whatever rights they already have.
                                    if(funcionalidade.getDescricao().getPerfisPadraoUsuario().contains(usuario.getPerfil_usuario())) {
                                        permissao.setAlteracao(true);
                                        permissao.setExclusao(true);
                                        permissao.setLeitura(true);
                                    } else {
                                        permissao.setAlteracao(false);
                                        permissao.setExclusao(false);
                                        permissao.setLeitura(false);
                                    }
                                    permissaoFuncionalidadeUsuarioLojaDAO.adiciona(permissao);
                                }
                            }
                        }
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    // Wraps the failure in an RNException that carries the company id and the
                    // stack trace text, and records it through the log connection.
                    ExceptionUtils.trataException(new RNException("Erro na verifica\u00E7\u00E3o das permiss\u00F5es da empresa de cod: " + empresa.getIdEmpresa() + "!",TIPO_LOG.ERRO,ExceptionUtils.getStackTraceAsString(ex), LOG.SISTEMA), conServerDBLogs, null);
                }
                finally {
                    try {
                        // conDBEmpresa is still null when the failure came before it was opened.
                        // The close then throws into the catch, which prints the message.
                        conDBEmpresa.close();
                    }
                    catch(Exception e) {
                        System.err.println("Erro no fechamento da conex\u00E3o com banco de dados em " + this.getClass());
                    }
                }
            }
        }
        catch(ConnectionException ce) {
            // These outer handlers cover failures outside the per-company loop: opening the system
            // connections, or loading functionalities or companies. Such a failure ends the whole
            // run.
            ExceptionUtils.trataConnectionException(ce, conServerDBLogs, null);
        }
        catch(DAOException ex) {
            ExceptionUtils.trataDAOException(ex, conServerDBLogs, null);
        }
        catch(Exception ex) {
            ExceptionUtils.trataException(ex, conServerDBLogs, null);
        }
        finally {
            try {
                conDB.close();
            }
            catch(Exception e) {
                System.err.println("Erro no fechamento da conex\u00E3o com banco de dados em " + this.getClass());
            }
            try {
                conServerDBLogs.close();
            }
            catch(Exception e) {
                System.err.println("Erro no fechamento da conex\u00E3o com banco de dados em " + this.getClass());
            }
        }
    }
}
