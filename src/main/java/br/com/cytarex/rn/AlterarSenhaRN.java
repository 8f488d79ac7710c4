/*
 * Changes the logged-in user's password. Two connections are opened from the system database
 * configuration, the three inputs are validated, and the user is loaded by the session user's id.
 * The stored password is compared with the one given; if they match, the new one is written
 * through the DAO and copied into the session's user object. Each failure is turned by
 * ExceptionUtils into the exception that is rethrown, with the log connection and the session
 * passed along, and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.UsuarioDAO;
import br.com.cytarex.dao.UsuarioDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;

public class AlterarSenhaRN
{
    private SessionObject sessionObject;

    public AlterarSenhaRN(final SessionObject sessionObject)
    {
        this.sessionObject = sessionObject;
    }

    /**
     * Requires the session to hold a user, whose id selects the row. Validation runs only after
     * both connections are open, so an input error still goes through trataRNException with the
     * log connection available.
     */
    public void altera(String senhaAtual, String novaSenha, String repetirNovaSenha) throws RNException
    {
        Connection conServerDBLogs = null;
        Connection conDB = null;

        try
        {
            // Conexao servidor DBLogs
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Conexao servidor DB
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            // Valida senhas
            this.validaDados(senhaAtual, novaSenha, repetirNovaSenha);

            UsuarioDAO usuarioDAO = new UsuarioDAOJDBC(conDB);
            // The user is reloaded from the database rather than taken from the session, so the
            // password check compares against the stored value.
            Usuario usuario = usuarioDAO.buscaPorId(this.sessionObject.getUsuario().getIdUsuario());

            if(usuario == null)
            {
                throw new RNException("Não foi possível realizar esta operação!", TIPO_LOG.ATIVIDADE, "O usuário é nulo! (" + this.getClass() + ")", LOG.USUARIO);
            }

            // Se a senha atual está correta
            if(usuario.getSenha().equals(senhaAtual))
            {
                // Reached only when the stored password equals senhaAtual exactly under
                // String.equals, which is case-sensitive. A false return from atualizaSenha is
                // read as the row not being found, and the session is left unchanged.
                boolean atualizou = usuarioDAO.atualizaSenha(usuario.getIdUsuario(), novaSenha);
                if(atualizou)
                {
                    // Atualiza sessionObject
                    this.sessionObject.getUsuario().setSenha(novaSenha);
                }
                else
                {
                    throw new RNException("Não foi possível realizar esta operação!", TIPO_LOG.ATIVIDADE, "Usuário não encontrado!", LOG.USUARIO);
                }
            }
            else
            {
                throw new RNException("Senha atual incorreta!", TIPO_LOG.ATIVIDADE, "A senha atual informada é incorreta!", LOG.USUARIO);
            }
        }
        catch (DAOException daoException)
        {
            // Each handler throws the exception built by ExceptionUtils. conServerDBLogs can still
            // be null here if opening the first connection failed.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        }
        catch (ConnectionException connectionException)
        {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        }
        catch (RNException rnException)
        {
           throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
        }
        finally
        {
            try
            {
                // If a connection was never opened the variable is null and close throws; the
                // catch swallows that so the second close still runs.
                conDB.close();
            }
            catch (Exception e)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

            try
            {
                conServerDBLogs.close();
            }
            catch (Exception e)
            {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }
        }
    }

    /**
     * The checks run in order and the first failure wins: empty current password, empty new
     * password, empty repeat, then mismatch. Example: ("a", "b", "c") passes the three emptiness
     * checks and fails at equality with "Repita a nova senha corretamente!". isEmpty does not
     * trim, so " " passes.
     */
    private void validaDados(String senhaAntiga, String novaSenha, String repetirNovaSenha) throws RNException
    {
        if(senhaAntiga == null || senhaAntiga.isEmpty())
        {
            throw new RNException("Senha atual incorreta!", TIPO_LOG.ATIVIDADE, "A senha atual informada é vazia ou nula!", LOG.USUARIO);
        }

        if(novaSenha == null || novaSenha.isEmpty())
        {
            throw new RNException("Nova senha inválida!", TIPO_LOG.ATIVIDADE, "A nova senha informada é nula ou vazia!", LOG.USUARIO);
        }

        if(repetirNovaSenha == null || repetirNovaSenha.isEmpty())
        {
            throw new RNException("Repita a nova senha!", TIPO_LOG.ATIVIDADE, "A repetição da nova senha é nula ou vazia!", LOG.USUARIO);
        }

        if(!novaSenha.equals(repetirNovaSenha))
        {
            throw new RNException("Repita a nova senha corretamente!", TIPO_LOG.ATIVIDADE, "A repetição da nova senha é diferente da informada!", LOG.USUARIO);
        }
    }
}
