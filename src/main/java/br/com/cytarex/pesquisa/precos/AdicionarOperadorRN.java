/*
 * Checks an operator's name, login and password, rejects a login that is already taken, and
 * inserts the operator for the session's company in one transaction. The order matters: cheap
 * field checks come first, then the DAO lookup for the login, and the insert and commit run only
 * if all of them pass. A separate connection is handed to ExceptionUtils to log failures, and both
 * connections are closed in finally.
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

/**
 * Cadastra um operador do aplicativo de pesquisa de preços na empresa do usuário da sessão, com as
 * regras de nome e senha da edição (EditarOperadorRN) e as de login do aplicativo (LogarOperadorRN).
 */
public class AdicionarOperadorRN {

    /**
     * Provides the company id given to each new operator and the context for error logging.
     */
    private SessionObject sessionObject;

    public AdicionarOperadorRN(SessionObject sessionObject) {

        this.sessionObject = sessionObject;

    }

    /**
     * Grava o operador para a empresa da sessão e devolve o id gerado. Nome de 2 a 45 caracteres,
     * login de 3 a 45 ainda não usado por outro operador, senha de 5 a 45 igual a repetirSenha.
     */
    public Integer adiciona(Operador operador, String repetirSenha) throws RNException {

        Connection conDB = null, conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Auto-commit is off so that the lookup and the insert share one transaction, and
            // nothing is committed before the explicit commit.
            conDB.setAutoCommit(false);

            if (operador == null) {

                throw new RNException("Não foi possível realizar esta operação!", TIPO_LOG.ATIVIDADE,
                        "Não é possível cadastrar um operador nulo!", LOG.USUARIO);

            }

            // Lengths are inclusive and untrimmed. For example, "Al" (2) passes and "A" (1) fails.
            if (operador.getNome() == null || operador.getNome().length() < 2
                    || operador.getNome().length() > 45) {

                throw new RNException("Nome inválido, deve ter entre 2 e 45 caracteres!",
                        TIPO_LOG.ATIVIDADE, "Nome " + operador.getNome() + " inválido para cadastro de operador!",
                        LOG.USUARIO);

            }

            if (operador.getLogin() == null || operador.getLogin().length() < 3
                    || operador.getLogin().length() > 45) {

                throw new RNException("Login inválido, deve ter entre 3 e 45 caracteres!",
                        TIPO_LOG.ATIVIDADE, "Login " + operador.getLogin() + " inválido para cadastro de operador!",
                        LOG.USUARIO);

            }

            // Unlike the name and login messages, the logged detail here leaves out the password
            // value.
            if (operador.getSenha() == null || operador.getSenha().length() < 5 || operador.getSenha().length() > 45) {

                throw new RNException("Senha inválida, deve ter entre 5 e 45 caracteres!",
                        TIPO_LOG.ATIVIDADE, "A senha é inválida para cadastro de operador!",
                        LOG.USUARIO);

            }

            // A null repetirSenha never equals a non-null password, so a missing confirmation is
            // rejected here.
            if (!operador.getSenha().equals(repetirSenha)) {

                throw new RNException("Repita a senha corretamente!", TIPO_LOG.ATIVIDADE,
                        "A senha é diferente da confirmação de senha para cadastro de operador!",
                        LOG.USUARIO);

            }

            // The DAO works on conDB, so the lookup and the insert below run inside the same open
            // transaction.
            OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);

            // Any operator returned for this login blocks the insert, so a duplicate is refused
            // before any write is attempted.
            if (operadorDAO.buscaPorLogin(operador.getLogin()) != null) {

                throw new RNException("Este login já está em uso!", TIPO_LOG.ATIVIDADE,
                        "O login " + operador.getLogin() + " já pertence a outro operador!", LOG.USUARIO);

            }

            // The session's company replaces whatever idEmpresa the caller set.
            operador.setIdEmpresa(sessionObject.getEmpresa().getIdEmpresa());

            Integer idOperador = operadorDAO.insere(operador);

            // Commit happens only after insere returns an id.
            conDB.commit();

            return idOperador;

        } catch (DAOException daoException) {

            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (SQLException sqlException) {

            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {

            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } catch (RNException rnException) {

            // This also catches the RNExceptions thrown by the checks above, so validation
            // failures are logged.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

        } finally {

            // conDB can still be null if a connection could not be opened; that case ends up in
            // this catch and is only printed.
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
