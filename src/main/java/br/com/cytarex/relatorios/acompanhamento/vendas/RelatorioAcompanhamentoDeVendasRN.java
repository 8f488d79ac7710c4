/*
 * Builds a RelatorioAcompanhamentoDeVendas for one store and date from RelatoriofecL records. gera
 * opens a system connection, which only the exception handlers use, and a client connection. It
 * validates the input, looks up the store, switches the client connection to the "vendas" catalog
 * and loads the records. It then separates cash sangrias and fundo-de-troco records, optionally
 * keeps only one finalizadora, and groups what remains by ECF and finalizadora into
 * TotalEcfFinalizadora objects with derived amounts. The result is ordered by ECF, and within each
 * ECF by finalizadora. Both connections are closed in finally on success and on failure.
 */
package br.com.cytarex.relatorios.acompanhamento.vendas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.RelatoriofecL;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioAcompanhamentoDeVendasRN{
	private SessionObject sessionObject;
	/**
	 * Orders by nEcf and then by finalizadora, which uses the enum's declaration order. It is used
	 * to sort each ECF's list.
	 */
	private Comparator<TotalEcfFinalizadora> ordenacaoTotais;
	
	public RelatorioAcompanhamentoDeVendasRN(SessionObject sessionObject){
		this.sessionObject = sessionObject;
		
		this.ordenacaoTotais = new Comparator<TotalEcfFinalizadora>() {
			
			public int compare(TotalEcfFinalizadora o1, TotalEcfFinalizadora o2) {
				int retorno = o1.getnEcf().compareTo(o2.getnEcf());
				
				if(retorno == 0)
					return o1.getFinalizadora().compareTo(o2.getFinalizadora());
				else return retorno;
			}
		};
	}
	
	/**
	 * A null nEcf loads every ECF of the store, and a null finalizadora keeps every finalizadora.
	 * refresh and sangriaMaxima are only copied into the result.
	 */
	public RelatorioAcompanhamentoDeVendas gera(Date data, Integer nLoja, Integer nEcf, FINALIZADORA finalizadora, Integer refresh, Double sangriaMaxima) throws RNException{
		Connection conServerDBLogs = null;
		Connection conDBUsuario = null;
		
		try {
			// Both connections are opened before validation, so a validation failure also reaches
			// the handlers below with a log connection available.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUsuario = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			validaDados(data, nLoja, nEcf, finalizadora, refresh, sangriaMaxima);
			
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUsuario);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			
			// An unknown store ends as an RNException, which is routed through trataRNException
			// like every other business error.
			if(loja == null) throw new RNException("Loja inválido!", TIPO_LOG.ATIVIDADE, new StringBuilder("A Loja ")
														   .append(nLoja).append(" para ").append(getClass())
														   .append(" não existe!").toString(), LOG.USUARIO);
			
			// The store is looked up in the connection's default catalog, and the records come
			// from "vendas" on the same connection, so this switch must stay after buscaPorNLoja.
			conDBUsuario.setCatalog("vendas");

			RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conDBUsuario);
			List<RelatoriofecL> relfecs;
			
			if(nEcf == null) relfecs = relatoriofecLDAO.listaPorDataELoja(data, nLoja);
			else relfecs = relatoriofecLDAO.listaPorDataEcfELoja(data, nEcf, nLoja);
			
			// Sangrias em dinheiro são separadas dos demais lançamentos
			List<RelatoriofecL> sangrias = relfecs.stream()
												  .filter(s -> s.getStatusSangria().equals(1) 
														    && !s.getTipo1().equals("76") 
														    && s.getCartao().equals("DINHEIRO"))
												  .collect(Collectors.toList());
			
			// Uses the same predicate as the filter above, so each cash sangria record lands in
			// sangrias and not in the totals. The two predicates must change together. Records
			// with tipo1 "76" stay here even if statusSangria is 1.
			relfecs.removeIf(s -> s.getStatusSangria().equals(1) 
				    	       && !s.getTipo1().equals("76") 
				    	       && s.getCartao().equals("DINHEIRO"));
			
			// Lançamentos de fundo de troco (tipo 76/00)
			List<RelatoriofecL> fundoTroco = relfecs.stream()
													.filter(r -> r.getTipo1().equals("76") 
															  && r.getTipo2().equals("00"))
													.collect(Collectors.toList());
					
			// Removes fundo-de-troco records so they do not add to valor. They share tipo1 "76"
			// with nothing the sangria step removed, so the two splits never overlap.
			relfecs.removeIf(r -> r.getTipo1().equals("76") && r.getTipo2().equals("00"));
			
			// The finalizadora filter runs after the splits. Sangrias are not filtered here, but
			// later they only count toward totals that exist. Fundo records feed only DINHEIRO
			// totals, so they are dropped for any other filter.
			if(finalizadora != null){
				relfecs.removeIf(r -> !r.getFinalizadora().equals(finalizadora));
				if(!finalizadora.equals(FINALIZADORA.DINHEIRO)) fundoTroco.clear();
			}
			
			// Maps ECF to (Key to total), with ECFs in order of first appearance. Every Key
			// carries the same request date, so the grouping is effectively by ECF and
			// finalizadora.
			LinkedHashMap<Integer, HashMap<Key, TotalEcfFinalizadora>> ecfsAuxiliar = new LinkedHashMap<>();
			
			relfecs.forEach(r -> {
				 HashMap<Key, TotalEcfFinalizadora> mapFinalizadoras = ecfsAuxiliar.get(r.getnEcf());
				    
			     if(mapFinalizadoras == null) mapFinalizadoras = new HashMap<>();
			     
			     // Key equality also compares the enclosing instance, which is the same for every
			     // key built here.
			     TotalEcfFinalizadora finalizadoraEcf = mapFinalizadoras.get(new Key(r.getnEcf(), r.getFinalizadora(), data)); 
			    	
			     if(finalizadoraEcf == null){
				    	finalizadoraEcf = new TotalEcfFinalizadora();
				    	
				    	finalizadoraEcf.setnEcf(r.getnEcf());
				    	finalizadoraEcf.setFinalizadora(r.getFinalizadora());
				    	finalizadoraEcf.setData(data);
				    	// The first record of a group sets valor and later records add to it. For
				    	// example, records of 10.0 and 15.5 for ECF 1 DINHEIRO give valor 25.5.
				    	// Cancelled records are included in this sum.
				    	finalizadoraEcf.setValor(r.getValor());
				     } else finalizadoraEcf.setValor(finalizadoraEcf.getValor() + r.getValor());
			     
			     mapFinalizadoras.put(new Key(r.getnEcf(), r.getFinalizadora(), data), finalizadoraEcf);
			     ecfsAuxiliar.put(r.getnEcf(), mapFinalizadoras);
			});
			
			ecfsAuxiliar.forEach((ecf, mapFin) -> {
				mapFin.forEach((key, fin) -> {
					// Only DINHEIRO totals get a fundo, summed over every fundo record of that ECF
					// whatever its finalizadora. All other totals keep fundo 0.
					if(fin.getFinalizadora().equals(FINALIZADORA.DINHEIRO)) fin.setFundo(fundoTroco.stream()
																							       .filter(r -> r.getnEcf().equals(fin.getnEcf()))
																							       .mapToDouble(RelatoriofecL::getValor)
																							       .sum());
					
					fin.setSangria(sangrias.stream()
							  			   .filter(s -> s.getFinalizadora().equals(fin.getFinalizadora())
										   				 && s.getnEcf().equals(fin.getnEcf()))
							  			   .mapToDouble(RelatoriofecL::getValor)
							  			   .sum());
					
					// Cancelled records (indCancel 1) were already added into valor, so
					// valorLiquido subtracts them. For example, valor 500 with 20 cancelled gives
					// 480.
					fin.setValorCancelamentos(relfecs.stream()
							  			   			 .filter(s -> s.getFinalizadora().equals(fin.getFinalizadora())
							  			   					   && s.getnEcf().equals(fin.getnEcf())
							  			   					   && s.getIndCancel().equals(1))
							  			   			.mapToDouble(RelatoriofecL::getValor)
							  			   		    .sum());
					
					fin.setValorLiquido(fin.getValor() - fin.getValorCancelamentos());
									
					// Counts distinct tickets among non-cancelled records, where a ticket is
					// identified by (ECF, CCF, COO). Three records sharing ECF 1, CCF 7 and COO 90
					// count as one ticket.
					HashSet<Ticket> tickets = new HashSet<>();
					relfecs.stream()
						   .filter(s -> s.getFinalizadora().equals(fin.getFinalizadora())
						   		 	 && s.getnEcf().equals(fin.getnEcf())
						   		 	 && s.getIndCancel().equals(0))
						   .forEach(r -> {
							   tickets.add(new Ticket(r.getnEcf(), r.getCcf(), r.getCoo()));
						   });
					
					fin.setQtdTickets(tickets.size());
					// For example, valorLiquido 480, fundo 100 and sangria 200 give saldo 380.
					fin.setSaldo(fin.getValorLiquido() + fin.getFundo() - fin.getSangria());
				});
			});
			
			LinkedHashMap<Integer, List<TotalEcfFinalizadora>> ecfs = new LinkedHashMap<>();
			
			// Every total in a value map has the same ECF, so the sort here effectively orders by
			// finalizadora.
			ecfsAuxiliar.forEach((key, value) -> {
				List<TotalEcfFinalizadora> list = value.values()
													   .stream()
													   .collect(Collectors.toList());
				list.sort(ordenacaoTotais);
				
				ecfs.put(key, list);
			});
			
			RelatorioAcompanhamentoDeVendas relatorio = new RelatorioAcompanhamentoDeVendas();
			relatorio.setLoja(loja);
			relatorio.setData(data);
			relatorio.setFinalizadora(finalizadora);
			relatorio.setnEcf(nEcf);
			relatorio.setRefresh(refresh);
			relatorio.setSangriaMaxima(sangriaMaxima);
		    // Re-sorts the entries by ECF number into a LinkedHashMap, because ecfs still holds
		    // ECFs in order of first appearance. The keys come from a map and are unique, so the
		    // merge function is never called.
		    relatorio.setTotaisEcfsFinalizadoras(ecfs.entrySet()
		    										 .stream()
		    										 .sorted(Map.Entry.comparingByKey())
		    										 .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
		    												(x, y) -> {
		    													   throw new AssertionError(); 
		    												}, 
		    												LinkedHashMap::new)));
			
			return relatorio;
		} catch (DAOException daoException) {
			// Each handler turns the exception into the RNException that is thrown, using the log
			// connection. That connection is null if opening it was what failed.
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} finally{
			// A failure while closing, including a NullPointerException when a connection was
			// never opened, is only printed to stderr. It does not replace the returned report or
			// the exception already being thrown.
			try {
				conDBUsuario.close();
			} catch(Exception exception){
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(getClass()).toString());
			}
			
			try {
				conServerDBLogs.close();
			} catch(Exception exception){
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(getClass()).toString());
			}
		}
	}
	
	/**
	 * Only data and nLoja are required. Every other parameter may be null.
	 */
	private void validaDados(Date data, Integer nLoja, Integer nEcf, FINALIZADORA finalizadora, Integer refresh, Double sangriaMaxima) throws RNException{
		if(data == null)
			throw new RNException("Data inválida!", TIPO_LOG.ATIVIDADE, new StringBuilder("A data para ").append(getClass())
												 .append(" é nula!").toString(), LOG.USUARIO);
		
		if(nLoja == null)
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, new StringBuilder("O nLoja para ").append(getClass())
												 .append(" é nulo!").toString(), LOG.USUARIO);
	}
	
	/**
	 * Grouping key whose equals and hashCode use the enclosing instance, the date, the
	 * finalizadora and nEcf.
	 */
	private class Key {
		private int nEcf;
		private FINALIZADORA finalizadora;
		private Date data;
		
		public Key(int nEcf, FINALIZADORA finalizadora, Date data) {
			this.nEcf = nEcf;
			this.finalizadora = finalizadora;
			this.data = data;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((data == null) ? 0 : data.hashCode());
			result = prime * result + ((finalizadora == null) ? 0 : finalizadora.hashCode());
			result = prime * result + nEcf;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (data == null) {
				if (other.data != null)
					return false;
			} else if (!data.equals(other.data))
				return false;
			if (finalizadora != other.finalizadora)
				return false;
			if (nEcf != other.nEcf)
				return false;
			return true;
		}

		private RelatorioAcompanhamentoDeVendasRN getOuterType() {
			return RelatorioAcompanhamentoDeVendasRN.this;
		}
	}
	
	/**
	 * Identifies a ticket by ECF, CCF and COO. It is used only for distinct counting in a HashSet.
	 */
	private class Ticket {
		private int necf;
		private int ccf;
		private int coo;
		
		public Ticket(int necf, int ccf, int coo) {
			this.necf = necf;
			this.ccf = ccf;
			this.coo = coo;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ccf;
			result = prime * result + coo;
			result = prime * result + necf;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Ticket other = (Ticket) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (ccf != other.ccf)
				return false;
			if (coo != other.coo)
				return false;
			if (necf != other.necf)
				return false;
			return true;
		}

		private RelatorioAcompanhamentoDeVendasRN getOuterType() {
			return RelatorioAcompanhamentoDeVendasRN.this;
		}
	}
}
