<table border="1">
<tr><th>盒号</th><th>年度</th><th>全宗名称</th><th>类别</th><th>件数</th><th>页数</th><th>密级</th><th>保管期限</th></tr>
<#list DATALIST as d>
<tr><td>${d.BOX_NUM!}</td><td>${d.DA_YEAR!}</td><td>${d.FONDS_NAME!}</td><td>${d.CAT_NAME!}</td><td>${d.COUNT_JIAN!}</td><td>${d.COUNT_PAGE!}</td><td>${d.DA_SECRET!}</td><td>${d.DA_TERM!}</td></tr>
</#list>
</table>
