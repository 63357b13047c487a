/* Loaded into every page after injectable.js, whose sendToApp it uses. The app joins the lines
   without newlines: end every statement with a semicolon and write no line comments. */
var studentInfoFields = ['IsCars', 'IsPlus', 'StudentNumber', 'CampusCode', 'secondaryEcollegeId',
    'ECollegeId', 'FirstName', 'LastName', 'CampusId', 'MobilePhone', 'Email'];

/* The site's pages hold the signed-in student in window.studentInfo. */
function handleStudentInfo() {
    if (window.studentInfo) {
        var info = {};
        studentInfoFields.forEach(function (field) {
            info[field] = String(window.studentInfo[field] || '');
        });
        sendToApp('studentInfo=' + encodeURIComponent(JSON.stringify(info)));
    }
}

/* The dashboard hands these to the site's fetchAllDiscussionData and fetchMyDiscussionData. */
function handleAllDiscussionsCallBack(data) {
    window.allDiscussions = data;
}

function handleMyDiscussionsCallBack(data) {
    window.myDiscussions = data;
}
