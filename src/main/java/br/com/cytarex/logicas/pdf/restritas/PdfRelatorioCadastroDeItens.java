/*
 * Renders the item-registration report to PDF from a report the client sends back as JSON. The
 * "relatorio" parameter is parsed into a JSONObject and rebuilt as RelatorioCadastroDeItens with a
 * day-and-time formatter. The rebuilt report is handed, with the iText Document, to
 * PdfRelatorioCadastroDeItensRN.geraPdf. The response is then marked for inline display as
 * cadastro_itens.pdf. The work happens in the Document overload.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cadastro.itens.PdfRelatorioCadastroDeItensRN;
import br.com.cytarex.relatorios.cadastro.itens.RelatorioCadastroDeItens;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfRelatorioCadastroDeItens implements PdfWebLogic
{

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException
    {

    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException
    {
        try
        {
            //@formatter:off 
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" ); 
            // This is the same day-and-time pattern the JSON report logics use for their output,
            // and it is handed to the constructor that rebuilds the report.
            final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
            // Malformed parameter text raises JSONException before the report object exists.
            // Because ParseException is caught below, the rebuild or the PDF generation declares
            // it.
            final RelatorioCadastroDeItens relatorio = new RelatorioCadastroDeItens( new JSONObject( request.getParameter( "relatorio" ) ), sdf );
            final PdfRelatorioCadastroDeItensRN pdfRelatorioCadastroDeItensRN = new PdfRelatorioCadastroDeItensRN( sessionObject );
            pdfRelatorioCadastroDeItensRN.geraPdf( relatorio, document); 
            // The header is set only after geraPdf returns normally, so a failed render carries no
            // file name.
            response.setHeader( "Content-Disposition", "inline; filename=\"cadastro_itens.pdf\"" );
            
        }
        catch (RNException rnException) 
        {
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );           
        }
        catch (JSONException | ParseException exception) 
        {
           exception.printStackTrace();
           // A JSON or date-parse failure from the rebuild or the generation ends here. The trace
           // is printed, and its text is also carried in the exception with a generic ERRO
           // message.
           throw new LogicaException( "Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( exception ), null );          
        }
        //@formatter:on

    }

}
