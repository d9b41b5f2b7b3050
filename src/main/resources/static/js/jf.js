// 页面共用：调用动作、把列表画成表格
function api(url, data) {
    return fetch(url, {method: 'POST', body: data instanceof FormData ? data : new URLSearchParams(data || {})})
        .then(function (r) { return r.json(); });
}
function formData(form) {
    var d = {};
    new FormData(form).forEach(function (v, k) { d[k] = v; });
    return d;
}
// rows：对象数组；cols：列名；buttons：[[文字, function(row)]]；按钮按表 id 分开记，一页可有几张表
function table(id, rows, cols, buttons) {
    var h = '<tr>' + cols.map(function (c) { return '<th>' + c + '</th>'; }).join('') + '<th></th></tr>';
    (rows || []).forEach(function (r, i) {
        h += '<tr>' + cols.map(function (c) { return '<td>' + (r[c] == null ? '' : r[c]) + '</td>'; }).join('') + '<td>';
        (buttons || []).forEach(function (b, j) { h += '<button onclick="table.' + id + '[' + i + '].b[' + j + ']()">' + b[0] + '</button>'; });
        h += '</td></tr>';
    });
    table[id] = (rows || []).map(function (r) { return {b: (buttons || []).map(function (b) { return function () { b[1](r); }; })}; });
    document.getElementById(id).innerHTML = h;
}
function show(re) { document.getElementById('msg').textContent = JSON.stringify(re); return re; }
