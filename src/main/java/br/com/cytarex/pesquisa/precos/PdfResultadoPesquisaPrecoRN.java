/*
 * Writes the price report for one survey into a document the caller supplies, scoped to the
 * company in the session. geraPdf opens three database connections and rejects a null, missing or
 * other-company survey. It then loads the store, the items, the competitors and the competitor
 * prices, and writes a header table, a separator and a price table. Whether a store was found
 * decides which criaTabelaPrecos overload runs: with a store, an extra column shows the store's
 * own price for each item. Items are ordered by description and competitors by name.
 */
package br.com.cytarex.pesquisa.precos;

import static com.itextpdf.text.Element.ALIGN_CENTER;
import static com.itextpdf.text.Element.ALIGN_LEFT;
import static com.itextpdf.text.Element.ALIGN_RIGHT;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.PesquisaConcorrenteDAO;
import br.com.cytarex.dao.PesquisaConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaDAO;
import br.com.cytarex.dao.PesquisaDAOJDBC;
import br.com.cytarex.dao.PesquisaItemConcorrenteDAO;
import br.com.cytarex.dao.PesquisaItemConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaItensDAO;
import br.com.cytarex.dao.PesquisaItensDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.PesquisaItens;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PdfResultadoPesquisaPrecoRN {
	
	/**
	 * Supplies the company used for the client database config, the ownership check and the
	 * header, and is passed to ExceptionUtils when an error is translated.
	 */
	private SessionObject sessionObject;
	
	public PdfResultadoPesquisaPrecoRN(SessionObject sessionObject) {
		
		this.sessionObject = sessionObject;
	}

	/**
	 * Only adds content to the given document and never opens or closes it, so the caller owns its
	 * lifecycle.
	 */
	public void geraPdf(Integer idPesquisa, Document document) throws RNException {
		
		// All three start as null so the finally block can try to close each one. A connection
		// that was never opened stays null, and closing it throws a NullPointerException, which
		// the catch there absorbs after printing its message.
		Connection conServerDBLogs = null;
		Connection conDB = null;
		Connection conDBEmpresa = null;
		
		try {
			// This connection is used only to pass to ExceptionUtils in the catch blocks; survey
			// data comes from conDB.
			conServerDBLogs = ConnectionFactory.getDBConnection( Configuration.getSystemDBConf() );
			conDB = ConnectionFactory.getDBConnection( Configuration.getSystemDBConf() );
			// Store data and store prices come from the company's "central" client database, not
			// the system database.
			conDBEmpresa = ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa() , "central" ) );
			
			// A null id is rejected here before any query runs.
			validaDados( idPesquisa );
			
			PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC( conDB );
			Pesquisa pesquisa = pesquisaDAO.buscaPorId( idPesquisa );
			
			// A missing survey and a survey of another company give the user the same "Pesquisa
			// inválida!" message; only the logged detail differs.
			if( pesquisa == null ) {
				throw new RNException("Pesquisa inválida!", TIPO_LOG.ATIVIDADE,
						"Não foi possível gerar pdf para pesquisa "+idPesquisa+" porque ela é nula", LOG.USUARIO );
			} else {
				if( ! pesquisa.getIdEmpresa().equals( sessionObject.getEmpresa().getIdEmpresa() ) ) {
					throw new RNException("Pesquisa inválida!", TIPO_LOG.ATIVIDADE,
						"Não foi possível gerar pdf para pesquisa "+idPesquisa+" porque ela não pertence a empresa "+sessionObject.getEmpresa().getIdEmpresa(),
						LOG.USUARIO );				
				} 
			}
			
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC( conDBEmpresa );
			// Can be null when no store matches the survey's store number. A null store drops the
			// store line from the header and selects the table without a store column.
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja( pesquisa.getnLoja() );
			
			// The empty paragraphs add spacing around the separator line between the header and
			// the price table.
			criaCabecalho( pesquisa , sessionObject.getEmpresa(), loja, document );		
			document.add( new Paragraph() );
			document.add( new Chunk( new LineSeparator() ) );
			document.add( new Paragraph() );
			
			PesquisaItensDAO pesquisaItensDAO = new PesquisaItensDAOJDBC( conDB );
			ArrayList<PesquisaItens> itens = pesquisaItensDAO.listaPorPesquisa( idPesquisa );
			
			// String.compareTo is case-sensitive, so uppercase letters sort first: "Zinco" comes
			// before "arroz".
			itens.sort( new Comparator<PesquisaItens>() {
				@Override
				public int compare(PesquisaItens o1, PesquisaItens o2) {
					
					return o1.getDescItem().compareTo( o2.getDescItem() );

				}
				
			} );
			
			PesquisaConcorrenteDAO pesquisaConcorrenteDAO = new PesquisaConcorrenteDAOJDBC( conDB );
			// Keyed by competitor id. Only the values are used, and they are sorted by name below
			// because HashMap values have no defined order. The header loop and every row loop
			// iterate this same list, which keeps each price under its competitor's name.
			HashMap<Integer,Concorrente> mapConcorrentes = pesquisaConcorrenteDAO.mapeiaConcorrentesDaPesquisa( idPesquisa );
			
			ArrayList<Concorrente> concorrentes = new ArrayList<Concorrente>( mapConcorrentes.values() );			
			concorrentes.sort( new Comparator<Concorrente>() {
				@Override
				public int compare(Concorrente o1, Concorrente o2) {
					
					return o1.getNome().compareTo( o2.getNome() );

				}
				
			} );
			
			PesquisaItemConcorrenteDAO pesquisaItemConcorrenteDAO = new PesquisaItemConcorrenteDAOJDBC( conDB );
			// Outer key is the item's sku/barcode string, inner key is the competitor id, and the
			// value is the price. The tables look items up with getSku, so both keys must match.
			HashMap<String,HashMap<Integer,Double>> mapPrecosItensConcorrentes = pesquisaItemConcorrenteDAO.mapeiaPrecosPorPesquisaComCodBarrasEConcorrente( idPesquisa );
			
			// Created in both cases, but it is only queried when a store exists.
			ItemDAO itemDAO = new ItemDAOJDBC( conDBEmpresa );
			
			if( loja == null ) {
				criaTabelaPrecos( itens , concorrentes, mapPrecosItensConcorrentes, document );
			} else {
				Map<String, Double> mapPrecos = itemDAO.mapeiaPrecosPorLojaComCodigoBarras( loja.getnLoja().intValue() );
				criaTabelaPrecos( itens , concorrentes, mapPrecosItensConcorrentes, mapPrecos, loja.getnLoja(),  document );
			}
			
		} catch( DocumentException documentException ) {
			// Each caught type is translated by ExceptionUtils, which receives the log connection
			// and the session, and the returned exception is thrown to the caller.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
			
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
			
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
			
		} catch(RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
			
		}finally {
			// Each close has its own try, so a failure closing one connection does not stop the
			// others from being closed.
			try {
				conDB.close();
			}catch (Exception e) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()));
			}	
			
			try {
				conServerDBLogs.close();
			}catch (Exception e) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()));
			}
			
			try {
				conDBEmpresa.close();
			}catch (Exception e) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()));
			}
		}
	}
	
	/**
	 * The table has 2 columns plus one per competitor. Only column 1 (the description) gets weight
	 * 2. For example, 3 competitors give 5 columns with widths {1,2,1,1,1}, so the description
	 * takes 2/6 of the page width.
	 */
	private void criaTabelaPrecos( ArrayList<PesquisaItens> itens , ArrayList<Concorrente> concorrentes, HashMap<String,HashMap<Integer,Double>> mapPrecosItensConcorrentes, Document document ) throws DocumentException {
		
		int qtdColunasTabela = 2;
		qtdColunasTabela += concorrentes.size();
		PdfPTable table = new PdfPTable( qtdColunasTabela );
		table.setWidthPercentage( 100 );
		int[] tamanhosColunas = new int[qtdColunasTabela];
		
		for( int i = 0 ; i < tamanhosColunas.length ; i++ ) {
			if( i == 1 ) {
				tamanhosColunas[i] = 2;
			} else {
				tamanhosColunas[i] = 1;
			}
		}
		
		table.setWidths( tamanhosColunas );
		
		// One cell object is reconfigured before every addCell. Colspan, alignment and background
		// carry over until changed, which is why colspan is reset before each add.
		PdfPCell cell = new PdfPCell();
		Font font6 = new Font();
		font6.setSize( 6f );
		
		BaseColor corCinza = new BaseColor( 235 , 235 , 235 );
		BaseColor corBranca = new BaseColor( 255 , 255 , 255 );
		
		cell.setBackgroundColor( corCinza );
		
		// The "ITENS" header spans both the sku and description columns.
		cell.setColspan(2);
		cell.setHorizontalAlignment( ALIGN_CENTER );
		cell.setPhrase( new Phrase( "ITENS" , font6 ) );
		table.addCell( cell );
		
		// Competitor names are right-aligned to match the price columns under them.
		for( Concorrente concorrente : concorrentes ) {
			cell.setColspan(1);
			cell.setHorizontalAlignment( ALIGN_RIGHT );
			cell.setPhrase( new Phrase( concorrente.getNome(), font6 ) );
			table.addCell( cell );
		}
		
		// Every row after the header gets a white background.
		cell.setBackgroundColor( corBranca );
		
		for( PesquisaItens item : itens ) {
			
			cell.setColspan(1);
			cell.setHorizontalAlignment( ALIGN_LEFT );
			cell.setPhrase( new Phrase( item.getSku() , font6 ) );
			table.addCell( cell );
			
			cell.setColspan(1);
			cell.setHorizontalAlignment( ALIGN_LEFT );
			cell.setPhrase( new Phrase( item.getDescItem() , font6 ) );
			table.addCell( cell );
			
			// Null when the item has no competitor prices at all; every competitor cell in that
			// row then shows "-".
			HashMap<Integer,Double> mapPrecosItem = mapPrecosItensConcorrentes.get( item.getSku() );
			
			for( Concorrente concorrente : concorrentes ) {
				
				// A competitor with no price for this item also shows "-"; any other value is
				// formatted by GeneralUtils.formataMoeda.
				Double precoConcorrente = ( mapPrecosItem != null ? mapPrecosItem.get( concorrente.getIdConcorrente() ) : null );
				
				cell.setColspan(1);
				cell.setHorizontalAlignment( ALIGN_RIGHT );
				cell.setPhrase( new Phrase( (precoConcorrente != null ? GeneralUtils.formataMoeda( precoConcorrente ) : "-") , font6 ) );
				table.addCell( cell );
			}
		}
				
		document.add( table );
	}
	
/**
 * Same layout as the other overload, with a third column for the store's own price, so the column
 * count is 3 plus the competitors. With 2 competitors the widths are {1,2,1,1,1}. Here competitor
 * headers are left-aligned and prices centered, unlike the right alignment in the storeless table.
 */
private void criaTabelaPrecos( ArrayList<PesquisaItens> itens , ArrayList<Concorrente> concorrentes, HashMap<String,HashMap<Integer,Double>> mapPrecosItensConcorrentes, Map<String, Double> mapPrecos, Integer nLoja,  Document document ) throws DocumentException {
		
		int qtdColunasTabela = 3;
		qtdColunasTabela += concorrentes.size();
		PdfPTable table = new PdfPTable( qtdColunasTabela );
		table.setWidthPercentage( 100 );
		int[] tamanhosColunas = new int[qtdColunasTabela];
		
		for( int i = 0 ; i < tamanhosColunas.length ; i++ ) {
			if( i == 1 ) {
				tamanhosColunas[i] = 2;
			} else {
				tamanhosColunas[i] = 1;
			}
		}
		
		table.setWidths( tamanhosColunas );
		
		PdfPCell cell = new PdfPCell();
		Font font6 = new Font();
		font6.setSize( 6f );
		
		BaseColor corCinza = new BaseColor( 235 , 235 , 235 );
		BaseColor corBranca = new BaseColor( 255 , 255 , 255 );
		
		cell.setBackgroundColor( corCinza );
		
		cell.setColspan(2);
		cell.setHorizontalAlignment( ALIGN_CENTER );
		cell.setPhrase( new Phrase( "ITENS" , font6 ) );
		table.addCell( cell );
		
		cell.setColspan(1);
		cell.setHorizontalAlignment( ALIGN_CENTER );
		// The store column header reads, for example, "LN 12" for store number 12.
		cell.setPhrase( new Phrase( new StringBuilder( "LN " ).append( nLoja ).toString() , font6 ) );
		table.addCell( cell );
		
		for( Concorrente concorrente : concorrentes ) {
			cell.setColspan(1);
			cell.setHorizontalAlignment( ALIGN_LEFT );
			cell.setPhrase( new Phrase( concorrente.getNome(), font6 ) );
			table.addCell( cell );
		}
		
		cell.setBackgroundColor( corBranca );
		
		for( PesquisaItens item : itens ) {
			
			cell.setColspan(1);
			cell.setHorizontalAlignment( ALIGN_LEFT );
			cell.setPhrase( new Phrase( item.getSku() , font6 ) );
			table.addCell( cell );
			
			cell.setColspan(1);
			cell.setHorizontalAlignment( ALIGN_LEFT );
			cell.setPhrase( new Phrase( item.getDescItem() , font6 ) );
			table.addCell( cell );
			
			// The store price is looked up by the item's sku; an item with no price for this store
			// shows "-".
			Double precoCliente = mapPrecos.get( item.getSku() );
			
			cell.setColspan( 1 );
			cell.setHorizontalAlignment( ALIGN_CENTER );
			cell.setPhrase( new Phrase( (precoCliente != null ? GeneralUtils.formataMoeda( precoCliente ) : "-") , font6 ) );
			table.addCell( cell );
			
			HashMap<Integer,Double> mapPrecosItem = mapPrecosItensConcorrentes.get( item.getSku() );			
			for( Concorrente concorrente : concorrentes ) {
				
				Double precoConcorrente = ( mapPrecosItem != null ? mapPrecosItem.get( concorrente.getIdConcorrente() ) : null );
				
				cell.setColspan(1);
				cell.setHorizontalAlignment( ALIGN_CENTER );
				cell.setPhrase( new Phrase( (precoConcorrente != null ? GeneralUtils.formataMoeda( precoConcorrente ) : "-") , font6 ) );
				table.addCell( cell );
			}
		}
				
		document.add( table );
	}
	
	/**
	 * Builds a two-column header table: a purple title row, the company name, an optional store
	 * line, and the start and end dates.
	 */
	private void criaCabecalho( Pesquisa pesquisa , Empresa empresa , SefContribuinte loja , Document document ) throws DocumentException {
		
		PdfPTable table = new PdfPTable( 2 );
		table.setWidths( new int[] {1,1} );
        table.setWidthPercentage( 100 );
        PdfPCell cell = new PdfPCell();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        BaseColor corRoxa = new BaseColor( 60 , 62 , 148 );
        BaseColor corBranca = new BaseColor( 255 , 255 , 255 );
        BaseColor corCinza = new BaseColor( 235 , 235 , 235 );
		
		Font fontBranca = new Font();
		fontBranca.setSize( 10f );
		fontBranca.setColor( corBranca );
		
		cell.setColspan(2);
		// The title spans both columns and two rows, which gives it double height.
		cell.setRowspan(2);
		cell.setHorizontalAlignment( ALIGN_CENTER );
		cell.setBackgroundColor( corRoxa );
		Date agora = new Date();
		// "FINALIZADA" appears only when the current moment is strictly after the end date, time
		// included; otherwise the status is "EM ANDAMENTO". For example, survey 42 whose end
		// passed yesterday shows "PESQUISA DE PREÇO N° 42 - FINALIZADA".
		cell.setPhrase( new Phrase( "PESQUISA DE PREÇO N° "+pesquisa.getIdPesquisa()+" - "+(agora.after( pesquisa.getDataFim() ) ? "FINALIZADA" : "EM ANDAMENTO") , fontBranca ) );
		table.addCell( cell );
		
		Font font8 = new Font();
		font8.setSize( 8f );
		
		cell.setColspan(2);
		cell.setRowspan(1);
		cell.setHorizontalAlignment( ALIGN_LEFT );
		cell.setBackgroundColor( corCinza );
		// The company's legal name is uppercased and spans the full width on gray.
		cell.setPhrase( new Phrase( empresa.getRazaoSocial().toUpperCase() , font8 ) );
		table.addCell( cell );
		
		// The store cell takes only one column. With a store, it shares its row with "INÍCIO" and
		// "FIM" moves to the next row, which completeRow fills. Without a store, the two dates share
		// one row.
		if( loja != null ) {
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment( ALIGN_LEFT );
			cell.setBackgroundColor( corCinza );
			cell.setPhrase( new Phrase( "LOJA "+loja.getnLoja()+" - "+loja.getFantasia() , font8 ) );
			table.addCell( cell );
		}
		
		// From here the cells are white, so the date cells stand apart from the gray company and
		// store rows.
		cell.setBackgroundColor( corBranca );
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment( ALIGN_LEFT );
		cell.setPhrase( new Phrase( "INÍCIO: "+sdf.format( pesquisa.getDataInicio() ) , font8 ) );
		table.addCell( cell );
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment( ALIGN_LEFT );
		cell.setPhrase( new Phrase( "FIM: "+sdf.format( pesquisa.getDataFim() ) , font8 ) );
		table.addCell( cell );
		// Fills the rest of an unfinished row so that it is rendered. With a store, "FIM" sits
		// alone and the empty cell is added here.
		table.completeRow();
		
		document.add( table );
	}
	
	/**
	 * Checks only for null. Whether the survey exists and belongs to the company is checked in
	 * geraPdf after loading it.
	 */
	private void validaDados( Integer idPesquisa ) throws RNException {
		
		if( idPesquisa == null ) {
			
			throw new RNException( "Ocorreu uma falha no carregamento do pdf para a pesquisa!" , TIPO_LOG.ATIVIDADE , "Impressão de pdf da pesquisa mal sucedida, o idPesquisa é nulo!" , LOG.USUARIO );
		}
	}
}
