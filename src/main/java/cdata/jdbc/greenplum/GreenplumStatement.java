package cdata.jdbc.greenplum;

import JalveRel.bgc;
import JalveRel.sfc;

import java.sql.SQLException;
import java.sql.Statement;

public class GreenplumStatement extends bgc implements Statement {

  public GreenplumStatement(sfc connection, int resultSetType, int resultSetConcurrency,int resultSetHoldability) throws SQLException {
    // The three result-set settings reach bgc unchanged, after a fixed argument of 2.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

}
