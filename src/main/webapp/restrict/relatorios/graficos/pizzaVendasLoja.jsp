<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%--
	Gráfico de pizza das vendas de uma loja. O atributo "loja" (o parâmetro "dados" de
	/restrict/relatorios/controladorGraficos, tipo=1) é o JSON {"nome": "Loja 1", "valores":
	[{"nome": "DINHEIRO", "valor": 150.0}, ...]}: uma fatia por valor.
--%>
<%
	Object dados = request.getAttribute("loja");
	String json = dados != null ? dados.toString().replace("<", "\\u003c") : "null";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Vendas da loja</title>
</head>
<body>
	<h3 id="titulo"></h3>
	<div id="grafico"></div>
	<script type="application/json" id="dados"><%= json %></script>
	<script>
		var cores = ["#3c3e94", "#ff6773", "#2bb673", "#f5a623", "#4a90e2", "#9013fe", "#8b572a", "#7ed321"];
		var loja = JSON.parse(document.getElementById("dados").textContent) || {valores: []};
		document.getElementById("titulo").textContent = loja.nome || "";
		var total = loja.valores.reduce(function(s, v) { return s + v.valor; }, 0);
		var svg = '<svg width="420" height="220" viewBox="0 0 420 220">', angulo = 0;
		loja.valores.forEach(function(v, i) {
			var fatia = total > 0 ? v.valor / total * 2 * Math.PI : 0, fim = angulo + fatia;
			var x1 = 110 + 100 * Math.sin(angulo), y1 = 110 - 100 * Math.cos(angulo);
			var x2 = 110 + 100 * Math.sin(fim), y2 = 110 - 100 * Math.cos(fim);
			svg += fatia >= 2 * Math.PI - 1e-9 ? '<circle cx="110" cy="110" r="100" fill="' + cores[i % cores.length] + '"/>'
				: '<path d="M110,110 L' + x1 + ',' + y1 + ' A100,100 0 ' + (fatia > Math.PI ? 1 : 0) + ',1 ' + x2 + ',' + y2 + ' Z" fill="' + cores[i % cores.length] + '"/>';
			svg += '<rect x="230" y="' + (20 + i * 20) + '" width="12" height="12" fill="' + cores[i % cores.length] + '"/>'
				+ '<text x="248" y="' + (31 + i * 20) + '" font-size="12"></text>';
			angulo = fim;
		});
		document.getElementById("grafico").innerHTML = svg + '</svg>';
		var textos = document.querySelectorAll("#grafico text");
		loja.valores.forEach(function(v, i) {
			textos[i].textContent = v.nome + ": " + v.valor.toLocaleString("pt-BR", {minimumFractionDigits: 2}) + " (" + (total > 0 ? (v.valor / total * 100).toFixed(1) : "0.0") + "%)";
		});
	</script>
</body>
</html>
