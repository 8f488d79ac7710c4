/*
 * Holds the finished purchase-suggestion report that geraV2 fills and returns, and shapes how it
 * is serialized as JSON. Both period dates go through LocalDateSerializer, and the vendor is left
 * out when it is null, which is the case whenever no vendor filter was applied. Besides the plain
 * getters, the report exposes a derived item count.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.utils.LocalDateSerializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;
import java.util.List;

public class RelatorioSugestaoDeCompras
{
    private Integer codFornecedor;
    private String fornecedor;
    private LocalDate dataFimGiro;
    private LocalDate dataInicioGiro;
    /**
     * True when the stock on hand was subtracted from each suggestion.
     */
    private boolean giroComBaseNoEstoque;
    /**
     * Days of coverage used in the suggestions; it equals the period length when the caller passed
     * zero or less.
     */
    private int reposicao;
    private SefContribuinte loja;
    private List<ItemSugestaoDeCompras> itens;
    private Vendedor vendedor;

    /**
     * Derived rather than stored: it counts the current list and gives 0 while the list is null;
     * as a public getter it is serialized as totalItens.
     */
    public int getTotalItens()
    {
	return itens != null ? itens.size() : 0;
    }

    public Integer getCodFornecedor()
    {
        return codFornecedor;
    }

    public void setCodFornecedor(Integer codFornecedor)
    {
        this.codFornecedor = codFornecedor;
    }

    public String getFornecedor()
    {
        return fornecedor;
    }

    public void setFornecedor(String fornecedor)
    {
        this.fornecedor = fornecedor;
    }

    @JsonSerialize(using = LocalDateSerializer.class)
    public LocalDate getDataFimGiro()
    {
        return dataFimGiro;
    }

    public void setDataFimGiro(LocalDate dataFimGiro)
    {
        this.dataFimGiro = dataFimGiro;
    }

    @JsonSerialize(using = LocalDateSerializer.class)
    public LocalDate getDataInicioGiro()
    {
        return dataInicioGiro;
    }

    public void setDataInicioGiro(LocalDate dataInicioGiro)
    {
        this.dataInicioGiro = dataInicioGiro;
    }

    public boolean isGiroComBaseNoEstoque()
    {
        return giroComBaseNoEstoque;
    }

    public void setGiroComBaseNoEstoque(boolean giroComBaseNoEstoque)
    {
        this.giroComBaseNoEstoque = giroComBaseNoEstoque;
    }

    public int getReposicao()
    {
	return reposicao;
    }

    public void setReposicao(int reposicao)
    {
	this.reposicao = reposicao;
    }

    public SefContribuinte getLoja()
    {
	return loja;
    }

    public void setLoja(SefContribuinte loja)
    {
	this.loja = loja;
    }

    public List<ItemSugestaoDeCompras> getItens()
    {
	return itens;
    }

    public void setItens(List<ItemSugestaoDeCompras> itens)
    {
	this.itens = itens;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Vendedor getVendedor()
    {
	return vendedor;
    }

    public void setVendedor(Vendedor vendedor)
    {
	this.vendedor = vendedor;
    }

    /**
     * Lists every field except vendedor.
     */
    @Override
    public String toString()
    {
	return new StringBuilder("RelatorioSugestaoDeCompras [codFornecedor=").append(codFornecedor).append(", fornecedor=").append(fornecedor).append(", dataFimGiro=").append(dataFimGiro)
		.append(", dataInicioGiro=").append(dataInicioGiro).append(", giroComBaseNoEstoque=").append(giroComBaseNoEstoque).append(", reposicao=").append(reposicao).append(", loja=").append(loja)
		.append(", itens=").append(itens).append("]").toString();
    }
}
