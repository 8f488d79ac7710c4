/*
 * Builds a three-level report of purchase notes (stores, then suppliers, then their Compras) and
 * serializes it to JSON with totals at every level. The caller fills the header fields and a
 * LinkedHashMap of Loja objects. Each Loja holds FornecedorNotas keyed by supplier code, and each
 * FornecedorNotas holds a list of Compras. toJson walks this tree top-down, and each level
 * recomputes its sums by streaming the Compras beneath it, so nothing is cached and the figures
 * reflect the tree's current contents. Loja and FornecedorNotas are inner classes that read the
 * enclosing report's movimentacoes array, so that array must be set before any toJson call.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.modelo.Compras;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioLojasFornecedores {

    private Date dataInicial;
    private Date dataFinal;
    /**
     * Movement descriptions that drive the totaisMovimentacoes arrays at every level. Compras
     * whose movement is not listed still count in the overall totals but appear in no per-movement
     * entry.
     */
    private String[] movimentacoes;
    /**
     * Only echoed into the JSON as tiposNota; no total in this class is filtered by it.
     */
    private String[] tiposNota;
    private TIPO tipo;
    /**
     * The insertion order of this map fixes the order of the lojas array. toJson dereferences it
     * without a null check, so it must be set first.
     */
    private LinkedHashMap<Integer, Loja> lojas;

    /**
     * sdf formats the two dates here and is passed down unchanged to every Loja, FornecedorNotas
     * and Compras toJson. dataInicial, dataFinal, movimentacoes, tiposNota and lojas are
     * dereferenced directly, so a null in any of them throws NullPointerException.
     */
    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("dataInicial", sdf.format(this.dataInicial));
        json.put("dataFinal", sdf.format(this.dataFinal));

        JSONArray movimentacoesJson = new JSONArray();
        JSONArray totaisMovimentacoesJson = new JSONArray();
        int tamanho = this.movimentacoes.length;
        // One pass per movement, and each getter re-streams every compra of every loja, so cost
        // grows with movements times compras. Example: with movimentacoes {"E","S"} and compras
        // E(totalNota 100), E(50) and S(30), the entries get totalNotas 150 with qtdNotas 2, and
        // totalNotas 30 with qtdNotas 1.
        for (int i = 0; i < tamanho; i++) {
            String movimentacao = this.movimentacoes[i];

            movimentacoesJson.put(movimentacao);

            JSONObject movimentacaoJson = new JSONObject();
            movimentacaoJson.put("descricao", movimentacao);
            movimentacaoJson.put("totalNotas", this.getTotalNotasMovimentacao(movimentacao));
            movimentacaoJson.put("totalProdutos", this.getTotalProdutosMovimentacao(movimentacao));
            movimentacaoJson.put("qtdNotas", this.getQtdNotasMovimentacao(movimentacao));
            movimentacaoJson.put("diferencaTotalProdutosTotalNota", this.getDiferencaTotalProdutosTotalNotaMovimentacao(movimentacao));

            totaisMovimentacoesJson.put(movimentacaoJson);
        }

        json.put("movimentacoes", movimentacoesJson);
        json.put("totaisMovimentacoes", totaisMovimentacoesJson);

        JSONArray tiposNotaJson = new JSONArray();
        tamanho = this.tiposNota.length;
        for (int i = 0; i < tamanho; i++) {
            tiposNotaJson.put(this.tiposNota[i]);
        }
        json.put("tiposNota", tiposNotaJson);

        // The tipo value is put as the object itself, and org.json decides how it is rendered.
        json.put("tipo", this.tipo);

        JSONArray lojasJson = new JSONArray();
        for (Loja loja : lojas.values()) {
            lojasJson.put(loja.toJson(sdf));
        }

        json.put("lojas", lojasJson);

        // Grand totals sum the per-loja figures, so they include compras of every movement,
        // whether listed in movimentacoes or not.
        json.put("qtdNotas", this.getQtdNotas());
        json.put("totalProdutos", this.getTotalProdutos());
        json.put("totalNotas", this.getTotalNotas());
        json.put("diferencaTotalProdutosTotalNota", this.getDiferencaTotalProdutosTotalNota());

        return json;
    }

    /**
     * Adds each loja's difference instead of re-streaming the compras. This gives the same value
     * as summing the compras directly, apart from floating-point rounding order.
     */
    private Double getDiferencaTotalProdutosTotalNota() {
        return lojas.values().stream()
                .mapToDouble(Loja::getDiferencaTotalProdutosTotalNota)
                .sum();
    }

    /**
     * Sums each loja's compra count as a long; an empty lojas map gives 0.
     */
    public Long getQtdNotas() {
        return lojas.values().stream().mapToLong(Loja::getQtdNotas).sum();
    }

    public Double getTotalProdutos() {
        return lojas.values().stream().mapToDouble(Loja::getTotalProdutos).sum();
    }

    public Double getTotalNotas() {
        return lojas.values().stream().mapToDouble(Loja::getTotalNotas).sum();
    }

    /**
     * Flattens lojas to fornecedores to compras and keeps those whose movement equals the argument
     * exactly, as a case-sensitive equals. A compra whose getMovimentacao returns null throws
     * NullPointerException, because equals is called on that value.
     */
    public Double getDiferencaTotalProdutosTotalNotaMovimentacao(String movimentacao) {
        return lojas.values().stream()
                .flatMap(l -> l.getFornecedores().values().stream())
                .flatMap(f -> f.getCompras().stream())
                .filter(c -> c.getMovimentacao().equals(movimentacao))
                .mapToDouble(Compras::getDiferencaTotalProdutosTotalNota)
                .sum();
    }

    /**
     * count() over the same flattened stream, so an unlisted or unknown movement yields 0 rather
     * than an error.
     */
    public Long getQtdNotasMovimentacao(String movimentacao) {
        return lojas.values().stream()
                .flatMap(l -> l.getFornecedores().values().stream())
                .flatMap(f -> f.getCompras().stream())
                .filter(c -> c.getMovimentacao().equals(movimentacao))
                .count();
    }

    public Double getTotalProdutosMovimentacao(String movimentacao) {
        return lojas.values().stream()
                .flatMap(l -> l.getFornecedores().values().stream())
                .flatMap(f -> f.getCompras().stream())
                .filter(c -> c.getMovimentacao().equals(movimentacao))
                .mapToDouble(Compras::getTotalProdutos)
                .sum();
    }

    public Double getTotalNotasMovimentacao(String movimentacao) {
        return lojas.values().stream()
                .flatMap(l -> l.getFornecedores().values().stream())
                .flatMap(f -> f.getCompras().stream())
                .filter(c -> c.getMovimentacao().equals(movimentacao))
                .mapToDouble(Compras::getTotalNota)
                .sum();
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    /**
     * These getters return the stored array or map itself, so changes the caller makes to it alter
     * later toJson output.
     */
    public String[] getMovimentacoes() {
        return movimentacoes;
    }

    public void setMovimentacoes(String[] movimentacoes) {
        this.movimentacoes = movimentacoes;
    }

    public String[] getTiposNota() {
        return tiposNota;
    }

    public void setTiposNota(String[] tiposNota) {
        this.tiposNota = tiposNota;
    }

    public TIPO getTipo() {
        return tipo;
    }

    public void setTipo(TIPO tipo) {
        this.tipo = tipo;
    }

    public LinkedHashMap<Integer, Loja> getLojas() {
        return lojas;
    }

    /**
     * Stores the map as given. Its Loja values must be created through this report instance
     * (report.new Loja()) so that their toJson reads this report's movimentacoes.
     */
    public void setLojas(LinkedHashMap<Integer, Loja> lojas) {
        this.lojas = lojas;
    }

    /**
     * A store node made of SefContribuinte data plus its suppliers. As a non-static inner class,
     * each Loja is bound to the report instance that created it.
     */
    protected class Loja extends SefContribuinte {

        private LinkedHashMap<Integer, FornecedorNotas> fornecedores;

        public Loja() {
            fornecedores = new LinkedHashMap<>();
        }

        /**
         * Copies only cnpjMf, fantasia and nLoja from the given contribuinte; every other
         * inherited field keeps whatever the superclass constructor set.
         */
        public Loja(SefContribuinte sef) {
            super.setCnpjMf(sef.getCnpjMf());
            super.setFantasia(sef.getFantasia());
            super.setnLoja(sef.getnLoja());
            fornecedores = new LinkedHashMap<>();
        }

        public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
            // Starts from the SefContribuinte JSON and adds the fornecedores and totals. Keys put
            // afterwards replace any key of the same name already in that base object.
            JSONObject json = super.toJson();

            JSONArray fornecedoresJson = new JSONArray();
            for (FornecedorNotas fornecedor : fornecedores.values()) {
                fornecedoresJson.put(fornecedor.toJson(sdf));
            }

            json.put("fornecedores", fornecedoresJson);

            JSONArray totaisMovimentacoesJson = new JSONArray();
            // Reads the enclosing report's movement list, so every level reports the same
            // movements in the same order.
            int tamanho = RelatorioLojasFornecedores.this.movimentacoes.length;
            for (int i = 0; i < tamanho; i++) {
                String movimentacao = RelatorioLojasFornecedores.this.movimentacoes[i];

                JSONObject movimentacaoJson = new JSONObject();
                movimentacaoJson.put("descricao", movimentacao);
                movimentacaoJson.put("totalNotas", this.getTotalNotasMovimentacao(movimentacao));
                movimentacaoJson.put("totalProdutos", this.getTotalProdutosMovimentacao(movimentacao));
                movimentacaoJson.put("qtdNotas", this.getQtdNotasMovimentacao(movimentacao));
                movimentacaoJson.put("diferencaTotalProdutosTotalNota", this.getDiferencaTotalProdutosTotalNotaMovimentacao(movimentacao));

                totaisMovimentacoesJson.put(movimentacaoJson);
            }

            json.put("totaisMovimentacoes", totaisMovimentacoesJson);

            json.put("qtdNotas", this.getQtdNotas());
            json.put("totalProdutos", this.getTotalProdutos());
            json.put("totalNotas", this.getTotalNotas());
            json.put("diferencaTotalProdutosTotalNota", this.getDiferencaTotalProdutosTotalNota());

            return json;
        }

        /**
         * Same sums as at report level but restricted to this loja's suppliers; an empty
         * fornecedores map gives 0.0.
         */
        public Double getDiferencaTotalProdutosTotalNota() {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .mapToDouble(Compras::getDiferencaTotalProdutosTotalNota)
                    .sum();
        }

        public Long getQtdNotas() {
            // Each list entry counts as one note, so a Compras object added to two suppliers, or
            // twice to one, is counted each time.
            return fornecedores.values().stream().flatMap(f -> f.getCompras().stream()).count();
        }

        public Double getTotalProdutos() {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .mapToDouble(Compras::getTotalProdutos)
                    .sum();
        }

        public Double getTotalNotas() {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .mapToDouble(Compras::getTotalNota)
                    .sum();
        }

        public Double getDiferencaTotalProdutosTotalNotaMovimentacao(String movimentacao) {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .filter(c -> c.getMovimentacao().equals(movimentacao))
                    .mapToDouble(Compras::getDiferencaTotalProdutosTotalNota)
                    .sum();
        }

        public Long getQtdNotasMovimentacao(String movimentacao) {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .filter(c -> c.getMovimentacao().equals(movimentacao))
                    .count();
        }

        public Double getTotalProdutosMovimentacao(String movimentacao) {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .filter(c -> c.getMovimentacao().equals(movimentacao))
                    .mapToDouble(Compras::getTotalProdutos)
                    .sum();
        }

        public Double getTotalNotasMovimentacao(String movimentacao) {
            return fornecedores.values().stream()
                    .flatMap(f -> f.getCompras().stream())
                    .filter(c -> c.getMovimentacao().equals(movimentacao))
                    .mapToDouble(Compras::getTotalNota)
                    .sum();
        }

        public LinkedHashMap<Integer, FornecedorNotas> getFornecedores() {
            return fornecedores;
        }

        /**
         * Keyed by getCodFornecedor, so adding a second supplier with the same code replaces the
         * first along with its compras, while LinkedHashMap keeps the original position. Suppliers
         * must be created through this loja (loja.new FornecedorNotas(f)).
         */
        public void adicionaFornecedor(FornecedorNotas fornecedor) {
            fornecedores.put(fornecedor.getCodFornecedor(), fornecedor);
        }

        /**
         * Supplier node holding the compras attributed to it. As an inner class of Loja, it
         * reaches the report's movimentacoes through the chain of enclosing instances.
         */
        protected class FornecedorNotas extends Fornecedor {
            private List<Compras> compras;

            public FornecedorNotas() {
                compras = new ArrayList<>();
            }

            /**
             * Copies the listed Fornecedor fields one by one through the setters. The new object
             * always starts with an empty compra list, whatever the source holds.
             */
            public FornecedorNotas(Fornecedor fornecedor) {
                super.setBairro(fornecedor.getBairro());
                super.setCelular(fornecedor.getCelular());
                super.setCep(fornecedor.getCep());
                super.setCidade(fornecedor.getCidade());
                super.setCnpj(fornecedor.getCnpj());
                super.setCodFornecedor(fornecedor.getCodFornecedor());
                super.setCodMunicipio(fornecedor.getCodMunicipio());
                super.setComplemento(fornecedor.getComplemento());
                super.setContato(fornecedor.getContato());
                super.setDesativado(fornecedor.getDesativado());
                super.setEmail(fornecedor.getEmail());
                super.setEndereco(fornecedor.getEndereco());
                super.setFax(fornecedor.getFax());
                super.setFone(fornecedor.getFone());
                super.setIe(fornecedor.getIe());
                super.setNome(fornecedor.getNome());
                super.setNumero(fornecedor.getNumero());
                super.setTipo(fornecedor.getTipo());
                super.setUf(fornecedor.getUf());
                compras = new ArrayList<>();
            }

            public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
                // Each compra is serialized with the same sdf, and then the per-movement and
                // overall totals for this supplier alone are appended.
                JSONObject json = super.toJson();

                JSONArray comprasJson = new JSONArray();
                for (Compras compra : compras) {
                    comprasJson.put(compra.toJson(sdf));
                }

                json.put("compras", comprasJson);

                JSONArray totaisMovimentacoesJson = new JSONArray();
                int tamanho = RelatorioLojasFornecedores.this.movimentacoes.length;
                for (int i = 0; i < tamanho; i++) {
                    String movimentacao = RelatorioLojasFornecedores.this.movimentacoes[i];

                    JSONObject movimentacaoJson = new JSONObject();
                    movimentacaoJson.put("descricao", movimentacao);
                    movimentacaoJson.put("totalNotas", this.getTotalNotasMovimentacao(movimentacao));
                    movimentacaoJson.put("totalProdutos", this.getTotalProdutosMovimentacao(movimentacao));
                    movimentacaoJson.put("qtdNotas", this.getQtdNotasMovimentacao(movimentacao));
                    movimentacaoJson.put("diferencaTotalProdutosTotalNota", this.getDiferencaTotalProdutosTotalNotaMovimentacao(movimentacao));

                    totaisMovimentacoesJson.put(movimentacaoJson);
                }

                json.put("totaisMovimentacoes", totaisMovimentacoesJson);

                json.put("qtdNotas", this.getQtdNotas());
                json.put("totalProdutos", this.getTotalProdutos());
                json.put("totalNotas", this.getTotalNotas());
                json.put("diferencaTotalProdutosTotalNota", this.getDiferencaTotalProdutosTotalNota());

                return json;
            }

            public Double getDiferencaTotalProdutosTotalNota() {
                return compras.stream().mapToDouble(Compras::getDiferencaTotalProdutosTotalNota).sum();
            }

            public Long getQtdNotas() {
                // Number of list entries, so a compra added twice counts twice.
                return compras.stream().count();
            }

            public Double getTotalProdutos() {
                return compras.stream().mapToDouble(Compras::getTotalProdutos).sum();
            }

            public Double getTotalNotas() {
                return compras.stream().mapToDouble(Compras::getTotalNota).sum();
            }

            /**
             * These per-movement filters are the leaves of the same computation that is repeated
             * at loja and report level. A change to the matching rule must be made in all three
             * classes, or the levels' totals will stop adding up.
             */
            public Double getDiferencaTotalProdutosTotalNotaMovimentacao(String movimentacao) {
                return compras.stream()
                        .filter(c -> c.getMovimentacao().equals(movimentacao))
                        .mapToDouble(Compras::getDiferencaTotalProdutosTotalNota)
                        .sum();
            }

            public Long getQtdNotasMovimentacao(String movimentacao) {
                return compras.stream()
                        .filter(c -> c.getMovimentacao().equals(movimentacao))
                        .count();
            }

            public Double getTotalProdutosMovimentacao(String movimentacao) {
                return compras.stream()
                        .filter(c -> c.getMovimentacao().equals(movimentacao))
                        .mapToDouble(Compras::getTotalProdutos)
                        .sum();
            }

            public Double getTotalNotasMovimentacao(String movimentacao) {
                return compras.stream()
                        .filter(c -> c.getMovimentacao().equals(movimentacao))
                        .mapToDouble(Compras::getTotalNota)
                        .sum();
            }

            public List<Compras> getCompras() {
                return compras;
            }

            /**
             * Appends without any check, and the order of addition becomes the order of the
             * compras array in the JSON.
             */
            public void adicionaCompra(Compras compra) {
                compras.add(compra);
            }
        }
    }

}
