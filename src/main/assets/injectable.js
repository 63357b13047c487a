/* Loaded into every page by EDMCWebViewClient.onPageFinished. The app joins the lines without
   newlines: end every statement with a semicolon and write no line comments. */
function sendToApp(message) {
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    frame.src = 'communicateWithApp://' + message;
    document.body.appendChild(frame);
}

function loginForm() {
    var password = document.querySelector('input[type=password]');
    return password ? password.form : null;
}

function loginFields(form) {
    return {
        user: form.querySelector('input[type=text], input[type=email], input:not([type])'),
        password: form.querySelector('input[type=password]')
    };
}

function performLogin(username, password) {
    var form = loginForm();
    if (form) {
        var fields = loginFields(form);
        fields.user.value = username;
        fields.password.value = password;
        form.submit();
    }
}

function addSettings(show) {
    var link = document.getElementById('appSettings');
    if (show && !link) {
        link = document.createElement('a');
        link.id = 'appSettings';
        link.href = 'communicateWithApp://settings=settings';
        link.textContent = 'Settings';
        document.body.appendChild(link);
    }
}

(function () {
    var form = loginForm();
    if (form && !form.appWatched) {
        form.appWatched = true;
        form.addEventListener('submit', function () {
            var fields = loginFields(form);
            sendToApp('login=' + encodeURIComponent(fields.user.value) + '&password=' + encodeURIComponent(fields.password.value));
        });
    }
})();
