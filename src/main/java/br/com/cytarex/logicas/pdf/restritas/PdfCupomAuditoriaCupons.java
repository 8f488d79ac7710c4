/*
 * Renders the audit PDF for one fiscal coupon into an iText Document. The data, coo, necf, nLoja
 * and ccf request parameters identify the coupon, and PdfCupomAuditoriaCuponsRN.geraPdf writes the
 * PDF. The work happens in the Document overload of executa. Business errors keep their own
 * message and log type, and a day that cannot be parsed becomes a generic ERRO failure.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.PdfCupomAuditoriaCuponsRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfCupomAuditoriaCupons implements PdfWebLogic
{

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
            // The parse is day-only and lenient, so an out-of-range day rolls over. Text that does
            // not start with a day/month/year form ends in the ParseException handler below.
            final Date data = sdf.parse( request.getParameter( "data" ) ); 
            // Each of the four numbers throws NumberFormatException when missing or non-numeric,
            // and that exception is not caught here.
            final Integer coo = Integer.valueOf( request.getParameter( "coo" ) );
            final Integer necf = Integer.valueOf( request.getParameter( "necf" ) );
            final Integer nLoja = Integer.valueOf( request.getParameter( "nLoja" ) );
            final Integer ccf = Integer.valueOf( request.getParameter( "ccf" ) ); 
            final PdfCupomAuditoriaCuponsRN pdfCupomAuditoriaCuponsRN = new PdfCupomAuditoriaCuponsRN( sessionObject );
            // The argument order is necf, ccf, coo, data, nLoja, which differs from the order the
            // values are read above. Keep it aligned with geraPdf's parameters when editing.
            pdfCupomAuditoriaCuponsRN.geraPdf( necf, ccf, coo, data, nLoja, document );
        }
        catch (RNException rnException) 
        { 
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );
        }
        catch (ParseException parseException) 
        {
            throw new LogicaException( "Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( parseException ), null);   
        }
        //@formatter:on
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException
    {
    }

}
