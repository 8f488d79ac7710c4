/*
 * Authenticates a user by email and password and builds the SessionObject that the other business
 * classes read. Input checks run first, then the user and company are loaded from the system
 * database, then the company's own "central" database supplies its store numbers. Any check that
 * fails throws RNException inside the try, so it is caught below and passed through ExceptionUtils
 * with the log connection, as DAO and connection errors are. Three connections are opened in
 * sequence and each is closed independently in the finally block.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.EmpresaDAO;
import br.com.cytarex.dao.EmpresaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.UsuarioDAO;
import br.com.cytarex.dao.UsuarioDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class LogarUsuarioRN {

    /**
     * Returns a session holding the user, the company and the sorted distinct store numbers; a
     * null email or password is rejected before any lookup.
     */
    public SessionObject loga(String email, String senha) throws RNException {
        Connection conServerDBLogs = null;
        Connection conDB = null;
        Connection conDBUsuario = null;
        SessionObject sessionObject = null;

        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Created before validation so the exception handlers receive a session object even
            // when a check refuses the login; it gets the user and company only after all checks
            // pass.
            sessionObject = new SessionObject();

            if (email == null)
                throw new RNException("Email inválido!", TIPO_LOG.ATIVIDADE, "Email informado para login é nulo!", LOG.SISTEMA);

            if (senha == null)
                throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Senha informado para login é nulo!", LOG.SISTEMA);

            if (!GeneralUtils.eEmailValido(email))
                throw new RNException("Email inválido!", TIPO_LOG.ATIVIDADE, "Email " + email + " informado para login é inválido!", LOG.SISTEMA);

            // A second connection with the same system configuration as the log connection; it
            // serves the user and company lookups, while the first is used only by the error
            // handlers.
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            UsuarioDAO usuarioDAO = new UsuarioDAOJDBC(conDB);
            Usuario usuario = usuarioDAO.buscaPorEmail(email);

            if (usuario == null)
                throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "Login sem sucesso, email " + email + " não cadastrado!", LOG.SISTEMA);

            // Exact, case-sensitive comparison with the stored value. An unknown email and a wrong
            // password both give the same "Dados inválidos!" user message; only the log detail
            // differs.
            if (!usuario.getSenha().equals(senha))
                throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "Login sem sucesso, usuário com email " + email + " informou uma senha incorreta!", LOG.SISTEMA);

            EmpresaDAO empresaDAO = new EmpresaDAOJDBC(conDB);
            Empresa empresa = empresaDAO.buscaPorId(usuario.getIdEmpresa());

            if (empresa == null)
                throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Login sem sucesso, empresa " + usuario.getIdEmpresa() + " do usuário com email " + email + " não existe no banco!", LOG.SISTEMA);

            // The checks run in this order, so a disabled user of a disabled company sees the
            // company message: with isAtiva() false and isAtivo() false, this test throws first.
            if (!empresa.isAtiva())
                throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Login sem sucesso, empresa " + empresa.getIdEmpresa() + " do usuário com email " + email + " está desativada!", LOG.SISTEMA);

            if (!usuario.isAtivo())
                throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Login sem sucesso, usuário com email " + email + " está desativado!", LOG.SISTEMA);

            sessionObject.setUsuario(usuario);
            sessionObject.setEmpresa(empresa);

            // The store numbers come from the company's own database, selected by the Empresa just
            // loaded, so this step can only run once the company is known.
            conDBUsuario = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(empresa, "central"));

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUsuario);
            List<Integer> nLojas = sefContribuinteDAO.listaNLojasDistintos();

            nLojas.sort(new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1.compareTo(o2);
                }
            });

            // Sorting before distinct keeps the result ascending with duplicates dropped: [3, 1,
            // 3] sorts to [1, 3, 3], then distinct keeps first occurrences to give [1, 3], copied
            // into a LinkedList.
            sessionObject.setnLojas(new LinkedList<Integer>(nLojas.stream().distinct().collect(Collectors.toList())));

            return sessionObject;

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } catch (RNException rnException) {
            // This also catches the validation failures thrown above, so refused logins are
            // recorded through the same handler as technical errors.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

        } finally {
            try {
                conDBUsuario.close();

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
