/*
 * Edits an operator of the session's company inside a transaction on conDB with auto-commit off.
 * The incoming Operador is validated, then compared with the stored record for existence and
 * ownership. Its active flag, login and company are then overwritten from that stored record, so
 * only name and password are effectively editable. A blank password keeps the stored one, and a
 * new password must pass length and confirmation checks before the DAO edit and commit. Every
 * failure, including validation RNExceptions, is converted through ExceptionUtils before being
 * rethrown.
 */
package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;

public class EditarOperadorRN {

    private SessionObject sessionObject;

    public EditarOperadorRN(SessionObject sessionObject) {

        this.sessionObject = sessionObject;

    }

    /**
     * repetirNovaSenha is only compared when a new password is supplied; otherwise it is ignored.
     */
    public void edita(Operador operador, String repetirNovaSenha)
            throws RNException {

        Connection conDB = null, conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB.setAutoCommit(false);

            if (operador == null) {

                throw new RNException("Não foi possível realizar esta operação!", TIPO_LOG.ATIVIDADE,
                        "Não é possível editar um operador nulo!", LOG.USUARIO);

            }

            if (operador.getIdOperador() == null) {

                throw new RNException("Não foi possível localizar este operador!", TIPO_LOG.ATIVIDADE,
                        "Não é possível editar um operador com id nulo!", LOG.USUARIO);

            }

            // Name length is checked before any database lookup, and a null name is rejected
            // first. Valid names have 2 to 45 characters.
            if (operador.getNome() == null || operador.getNome().length() < 2
                    || operador.getNome().length() > 45) {

                throw new RNException("Nome inválido, deve ter entre 2 e 45 caracteres!",
                        TIPO_LOG.ATIVIDADE, "Nome " + operador.getNome() + " inválido para edição de operador!",
                        LOG.USUARIO);

            }

            OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);

            Operador operadorAntigo = operadorDAO.buscaPorId(operador.getIdOperador());

            if (operadorAntigo == null) {

                throw new RNException("Operador inválido!", TIPO_LOG.ATIVIDADE, "Não é possível editar"
                        + " operador de id " + operador.getIdOperador() + " porque ele não existe!", LOG.USUARIO);

            }

            // Ownership is decided by the stored company id, not by the one the caller sent.
            if (!operadorAntigo.getIdEmpresa().equals(sessionObject.getEmpresa().getIdEmpresa())) {

                throw new RNException("Operador inválido!", TIPO_LOG.ATIVIDADE, "Usuário com id "
                        + sessionObject.getUsuario().getIdUsuario() + " não pode editar oeprador com id " + operadorAntigo.getIdOperador()
                        + " porque ele não pertence a sua empresa!", LOG.USUARIO);

            }
            
            // These values are copied from the stored record so the caller cannot change active
            // state, login or company through this edit.
            operador.setAtivo(operadorAntigo.isAtivo());
            operador.setLogin(operadorAntigo.getLogin());
            operador.setIdEmpresa(operadorAntigo.getIdEmpresa());

            // Null or empty means keep the current password. Example: "" keeps the stored value,
            // "abc" fails as shorter than 5, and "abcde" with confirmation "abcdf" fails as a
            // mismatch.
            if (operador.getSenha() != null && operador.getSenha().length() > 0) {

                if (operador.getSenha().length() < 5 || operador.getSenha().length() > 45) {

                    throw new RNException("Senha inválida, deve ter entre 5 e 45 caracteres!",
                            TIPO_LOG.ATIVIDADE, "A nova senha é inválida para alteração de operador!",
                            LOG.USUARIO);

                }
                if (!operador.getSenha().equals(repetirNovaSenha)) {

                    throw new RNException("Repita a senha corretamente!", TIPO_LOG.ATIVIDADE,
                            "A nova senha é diferente da confirmação de nova senha para alteração de operador!",
                            LOG.USUARIO);

                }

            } else {

                // The stored password is copied in so the DAO edit writes it back unchanged.
                operador.setSenha(operadorAntigo.getSenha());

            }

            operadorDAO.edita(operador);

            conDB.commit();

        } catch (DAOException daoException) {

            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (SQLException sqlException) {

            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {

            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } catch (RNException rnException) {

            // Validation RNExceptions thrown above are also routed through ExceptionUtils with the
            // log connection before leaving the method.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

        } finally {

            // Each connection is closed in its own try so a null or failing one does not stop the
            // other from closing.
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
