// Parse Server for the WordNSound app, on the PostgreSQL database named by DATABASE_URI.
const express = require('express');
const { ParseServer } = require('parse-server');

const port = process.env.PORT || 1337;
const server = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://wordnsound:wordnsound@127.0.0.1:5432/wordnsound',
  appId: process.env.APP_ID || 'wordnsound',
  masterKey: process.env.MASTER_KEY || 'wordnsound-master-key',
  serverURL: `http://127.0.0.1:${port}/parse`,
  allowClientClassCreation: true,
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`Parse Server on http://127.0.0.1:${port}/parse`));
});
